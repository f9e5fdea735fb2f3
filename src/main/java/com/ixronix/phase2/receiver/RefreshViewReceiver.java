/*
 * Passes the response type carried by a broadcast to the DataRefreshReceiverInterface supplied at
 * construction, so the registering screen can refresh for that type.
 */
package com.ixronix.phase2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixronix.phase2.callbackInterfaces.DataRefreshReceiverInterface;
import com.ixronix.phase2.common.Constants;

public class RefreshViewReceiver extends BroadcastReceiver {
    private DataRefreshReceiverInterface refreshReceiverInterface;


    public RefreshViewReceiver(DataRefreshReceiverInterface refreshReceiverInterface) {
        super();
        this.refreshReceiverInterface=refreshReceiverInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       // Broadcasts without a response-type extra are ignored, so the callback never receives
       // null.
       if(intent.getStringExtra(Constants.KEY_RESPONSE_TYPE)!=null)
           refreshReceiverInterface.onReceiveResult(intent.getStringExtra(Constants.KEY_RESPONSE_TYPE));
    }
}
