/*
 * Static read and write helpers over one private SharedPreferences file named by APPLICATION, each
 * pairing a key constant with a typed getter and setter. Setters use commit(), so they write
 * synchronously and return whether the write succeeded. Getters fall back to null, false or 0 when
 * a key is unset. The current job and the app date are stored as strings made by ObjectSerializer
 * and must be read back through the matching getter.
 */
package com.ixronix.phase2.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.utils.ObjectSerializer;

import java.io.IOException;
import java.util.Date;

/**
 * Class for maintaining all Preferences
 */

public class Preferences {

    private static final String TAG = Preferences.class.getSimpleName();


    /**
     * These strings are the stored key names; renaming one leaves values saved under the old name
     * unread.
     */
    private static final String APPLICATION = "MCC_APP";
    private static final String ISLOGIN = "login";
    private static final String PASSWORD = "Password";
    private static final String USERNAME = "UserName";
    private static final String JOB = "job";
    private static final String ISREMEMBER_ME = "remember";
    private static final String SOCKET_COUNTER = "socketCount";
    private static final String APPDATE = "appdate";
    private static final String IS_APP_STARTED = "is_app_started";
    private static final String KEY_GCM = "gcmKey";
    private static final String KEY_IS_NET_AVAIL = "netAvail";
    private static final String JOB_NUMBER = "jobNumber";
    private static final String KEY_CURRENT_SUBURB = "currentSuburb";


    /**
     * Looks the file up through the application context on every call, so callers need no Context
     * of their own.
     */
    public static SharedPreferences get() {
        return MCCApplication.getAppContext().getSharedPreferences(APPLICATION, Context.MODE_PRIVATE);
    }

    public static boolean setPassword(final String password) {
        return get().edit().putString(PASSWORD, password).commit();
    }

    public static String getPASSWORD() {
        return get().getString(PASSWORD, null);
    }

    public static boolean setUsername(final String username) {
        return get().edit().putString(USERNAME, username).commit();
    }

    public static String getUsername() {
        return get().getString(USERNAME, null);
    }

    public static boolean setIsLogIn(final boolean isLoggedin) {
        return get().edit().putBoolean(ISLOGIN, isLoggedin).commit();
    }

    public static boolean getISLOGIN() {
        return get().getBoolean(ISLOGIN, false);
    }

    /**
     * Stores the job as a serialized string under JOB; Parser compares its number and type with
     * incoming current-job messages, and serialization errors surface as IOException.
     */
    public static boolean setCurrentJob(CurrentJob currentJob) throws IOException {
        return get().edit().putString(JOB, ObjectSerializer.serialize(currentJob)).commit();
    }

    /**
     * When nothing is stored, null is handed to ObjectSerializer.deserialize; the callers in
     * Parser and the dialogs test the result for null before using it.
     */
    public static CurrentJob getCurrentJob() throws IOException, ClassNotFoundException {
        return (CurrentJob) ObjectSerializer.deserialize(get().getString(JOB, null));
    }

    public static boolean setIsRemeber(final boolean isRemember) {
        return get().edit().putBoolean(ISREMEMBER_ME, isRemember).commit();
    }

    public static boolean getISRemember() {
        return get().getBoolean(ISREMEMBER_ME, false);
    }

    /**
     * Keeps the counter value between runs, with 0 as the default when nothing has been saved.
     */
    public static boolean setSocketCountr(final int socketCounter) {
        return get().edit().putInt(SOCKET_COUNTER, socketCounter).commit();
    }

    public static int getSocketCountr() {
        return get().getInt(SOCKET_COUNTER, 0);
    }

    /**
     * The date is serialized the same way as the current job, so it must be read back with
     * getAPPDate.
     */
    public static boolean setAPPDate(Date date) throws IOException {
        return get().edit().putString(APPDATE, ObjectSerializer.serialize(date)).commit();
    }

    public static Date getAPPDate() throws IOException, ClassNotFoundException {
        return (Date) ObjectSerializer.deserialize(get().getString(APPDATE, null));
    }

    public static boolean isAppStarted() {
        return get().getBoolean(IS_APP_STARTED, false);
    }

    public static boolean setAppStartedStatus(boolean appStatus) {
        return get().edit().putBoolean(IS_APP_STARTED, appStatus).commit();
    }

    public static boolean setGcmKey(String gcmKey) {
        return get().edit().putString(KEY_GCM, gcmKey).commit();
    }

    public static String getGcmKey() {
        return get().getString(KEY_GCM, null);
    }

    public static boolean setConnecttoNet(boolean isNetAvail) {
        return get().edit().putBoolean(KEY_IS_NET_AVAIL, isNetAvail).commit();
    }

    public static boolean getConnecttoNet() {
        return get().getBoolean(KEY_IS_NET_AVAIL, false);
    }

    /**
     * Written by Parser when a current-suburb message arrives.
     */
    public static boolean setCurrentSuburb(String currentSuburb) {
        return get().edit().putString(KEY_CURRENT_SUBURB, currentSuburb).commit();
    }

    public static String getCurrentSuburb() {
        return get().getString(KEY_CURRENT_SUBURB, null);
    }
}
