package com.ixronix.phase2.callbackInterfaces;

/**
 * Callback when the view needs to be refreshed.
 */
public interface DataRefreshReceiverInterface {
    /**
     * The response type is passed through as is; implementers choose what to reload for it.
     */
    public void onReceiveResult(String responseType);
}
