/*
 * Groups the two custom permission name strings under a nested class, so callers read them as
 * Manifest.permission constants.
 */
package com.ixronix.phase2;

/**
 * Permissions required by the application.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.ixronix.phase2.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.ixronix.phase2.gcm.permission.C2D_MESSAGE";
    }
}
