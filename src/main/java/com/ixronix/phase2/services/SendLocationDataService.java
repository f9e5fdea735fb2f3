/*
 * IntentService that handles the StartGPS intent sent by startGPS, one intent at a time on its
 * worker thread. When GPS, internet and the foreground state allow it, it reads the current
 * location from the application's GPS tracker. If the user is logged in, it sends the location as
 * a GPS command over the shared socket and then stops the tracker's GPS use. A socket failure
 * closes the socket and queues a login-confirm command on another thread.
 */
package com.ixronix.phase2.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.utils.AndroidLog;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

public class SendLocationDataService extends IntentService implements SocketResponse {

    /**
     * Matched case-insensitively in onHandleIntent.
     */
    private static final String ACTION_START_GPS = "StartGPS";
    private static String TAG = SendLocationDataService.class.getSimpleName();

    public SendLocationDataService() {
        super(TAG);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, TAG + " Service Running.........");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, TAG + " handle intent.........");
        // Only intents with this action do any work; startGPS always sets it.
        if (intent.getAction().equalsIgnoreCase(ACTION_START_GPS)) {
            if (MCCApplication.getApp().getGpsTracker().canGetLocation() &&
                    AppUtil.isInternetConnection() &&
                    !MCCApplication.getApp().isApplicationBroughtToBackground()) {
                // A null location or a logged-out user only writes "Not get location" to the log
                // file.
                Location mLoc = MCCApplication.getApp().getGpsTracker().getLocation();
                if (mLoc != null && Preferences.getISLOGIN()) {
                    AndroidLog.appendLogFile(TAG, "get location");
                    // Latitude and longitude are joined with ';', for example 12.5 and 77.6 become
                    // "12.5;77.6".
                    String cmdStrUG= Communication.commandStringForLocation(AppUtil.socketCounter++,Constants.CMD_GPS,mLoc.getLatitude()+";"+mLoc.getLongitude());
                    try {
                        AndroidLog.appendLogFile(TAG, "Command String" + cmdStrUG);
                        if (Communication.connectSocket()) {
                            // GPS is stopped only after the socket connects and just before the
                            // send; if the connect fails, the tracker keeps running.
                            MCCApplication.getApp().getGpsTracker().stopUsingGPS();
                            Communication.sendCommand(cmdStrUG);
                        }
                    } catch (Exception e) {
                        Communication.disconnectSocket();
                        e.printStackTrace();

                        // The confirm takes the next sequence number after the GPS command's.
                        String cmdStrC = Communication.commandStringForConfirm(AppUtil.socketCounter++, Constants.CMD_LOGIN_CONFIRM, Preferences.getUsername(), Preferences.getPASSWORD());
                        new Thread(new SocketAcknowledgeRunnable(cmdStrC, false)).start();
                    }
                } else {
                    AndroidLog.appendLogFile(TAG, "Not get location");
                }
            }
        }


    }


    /**
     * Entry point for callers: it queues a StartGPS intent, and the service processes it on its
     * worker thread.
     */
    public static void startGPS(Context context) {
        Intent intent = new Intent(context, SendLocationDataService.class);
        intent.setAction(ACTION_START_GPS);
        context.startService(intent);


    }

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "===OnDestroy===");
    }
}
