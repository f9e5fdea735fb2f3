/*
 * Receives GCM push messages and shows the "data" string of each one as a notification in the
 * status bar. Tapping the notification opens SplashActivity in a new, cleared task.
 */
package com.ixronix.phase2.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.SplashActivity;

import java.util.Random;

public class GCMListernerService extends GcmListenerService {
    private static final String TAG = GCMListernerService.class.getSimpleName();
    /**
     * Seeded with 1000, so each process produces the same sequence of notification ids. Each
     * message takes the next value, so notifications within one process normally get different ids
     * and do not replace one another.
     */
    private static Random rm=new Random(1000);

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // A message without a bundle shows nothing. A bundle that lacks the "data" key still posts
        // a notification, but getString returns null, so the notification has no text.
        if(data!=null){
            Log.e(TAG,"Notification ==> "+data.getString("data"));
            generateNotification(data.getString("data"));
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }


    /**
     * When received push notifications display in notification bar
     * @param message
     */
    private void generateNotification(String message) {
        // The random id makes each message a separate notification instead of an update to the
        // previous one.
        int mId=rm.nextInt();
        int notificationIcon = R.drawable.ic_logo;
        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(this, SplashActivity.class);
        // Sets the Activity to start in a new, empty task
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with the same intent and no flags makes every notification share one
        // matching PendingIntent, which opens the splash screen.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        // Creates the notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(notificationIcon)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setColor(Color.TRANSPARENT)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL);
        // Defaults are set to DEFAULT_ALL, so each notification uses the system sound, vibration
        // and lights.
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(mId, notification);
    }

}
