/*
 * Callback that the receiver calls when a token arrives or is invalidated.
 */
package com.brivetia.gcmlibrary.common;

public interface GcmTokenRefreshInterface {

    public void onTokenGenerate(String token);

    public void onTokenExpire();
}
