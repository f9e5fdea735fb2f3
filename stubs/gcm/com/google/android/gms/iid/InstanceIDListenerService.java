// Stand-in for Google Play services GCM, which can't be had. Only the members this app uses.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when the instance id token must change. Started with the action
 * "com.google.android.gms.iid.InstanceID", as the GCM host would, it calls onTokenRefresh.
 */
public class InstanceIDListenerService extends Service {

    private static final String TAG = InstanceIDListenerService.class.getSimpleName();

    private static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
