/*
 * Action strings shared by the services that broadcast token events and the receiver that handles
 * them.
 */
package com.brivetia.gcmlibrary.common;

public class GCMConstants {
    public static String BROADCAST_GCM_TOKEN_REFRESH = "broadcast_gcm_token_refresh";
    public static String BROADCAST_GCM_TOKEN_EXPIRE = "broadcast_gcm_token_expire";
}
