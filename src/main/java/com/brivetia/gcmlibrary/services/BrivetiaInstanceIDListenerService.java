/*
 * When the instance ID system signals a token refresh, broadcasts the expire action to this app so
 * that a registered receiver can treat the current token as stale.
 */
package com.brivetia.gcmlibrary.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.brivetia.gcmlibrary.common.GCMConstants;

public class BrivetiaInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = BrivetiaInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        Intent intent = new Intent(GCMConstants.BROADCAST_GCM_TOKEN_EXPIRE);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
