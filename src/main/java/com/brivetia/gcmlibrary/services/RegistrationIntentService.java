/*
 * Fetches a token for the sender ID given in the starting intent and broadcasts it within the app
 * under the refresh action, where the receiver passes it to onTokenGenerate. IntentService runs
 * onHandleIntent on a worker thread, so the blocking getToken call stays off the main thread.
 */
package com.brivetia.gcmlibrary.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.brivetia.gcmlibrary.common.GCMConstants;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // Without a senderId extra, no token is requested and nothing is broadcast.
            if (intent.getExtras() != null && intent.getStringExtra("senderId") != null) {
                String senderId = intent.getStringExtra("senderId");
                InstanceID instanceID = InstanceID.getInstance(this);
                // Blocking request; the "GCM" scope asks for a messaging token for this sender.
                String gcmToken = instanceID.getToken(senderId, "GCM", null);
                Log.e(TAG, "Token received");
                Intent intentToken = new Intent(GCMConstants.BROADCAST_GCM_TOKEN_REFRESH);
                intentToken.putExtra("token", gcmToken);
                intentToken.setPackage(getPackageName());
                sendBroadcast(intentToken);
            }
        } catch (IOException e) {
            // An IOException from getToken ends the request with no broadcast, so no callback
            // fires.
            e.printStackTrace();
        }
    }
}
