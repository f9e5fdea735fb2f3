// Stand-in for Google Play services GCM, which can't be had. Only the members this app uses.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives GCM messages. Started with the action "com.google.android.c2dm.intent.RECEIVE", as
 * the GCM host would, it hands the intent's "from" extra and extras to onMessageReceived.
 */
public class GcmListenerService extends Service {

    private static final String TAG = GcmListenerService.class.getSimpleName();

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onMessageSent(String msgId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
