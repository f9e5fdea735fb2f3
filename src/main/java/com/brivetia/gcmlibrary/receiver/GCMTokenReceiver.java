/*
 * Turns the library's token broadcasts into callbacks. A refresh broadcast that carries a token
 * calls onTokenGenerate with it, and an expire broadcast calls onTokenExpire.
 */
package com.brivetia.gcmlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivetia.gcmlibrary.common.GCMConstants;
import com.brivetia.gcmlibrary.common.GcmTokenRefreshInterface;

public class GCMTokenReceiver extends BroadcastReceiver {

    private GcmTokenRefreshInterface gcmTokenRefreshInterface;

    public GCMTokenReceiver() {

    }

    /**
     * The callback passed here gets every event this receiver handles.
     */
    public GCMTokenReceiver(GcmTokenRefreshInterface gcmTokenRefreshInterface) {
        this.gcmTokenRefreshInterface = gcmTokenRefreshInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are compared ignoring case. A refresh broadcast without a "token" extra is
        // dropped, and any other action is ignored.
        if (intent.getAction().equalsIgnoreCase(GCMConstants.BROADCAST_GCM_TOKEN_REFRESH)) {
            if (intent.getStringExtra("token") != null) {
                gcmTokenRefreshInterface.onTokenGenerate(intent.getStringExtra("token"));
            }
        } else if (intent.getAction().equalsIgnoreCase(GCMConstants.BROADCAST_GCM_TOKEN_EXPIRE)) {
            gcmTokenRefreshInterface.onTokenExpire();
        }
    }
}
