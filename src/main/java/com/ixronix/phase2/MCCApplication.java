package com.ixronix.phase2;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.ixronix.phase2.utils.GPSTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application class. Holds the shared progress dialog, the GPS tracker, the commands still
 * waiting for an acknowledgement, and counts started activities to tell foreground from
 * background.
 */
public class MCCApplication extends Application {

    private static final String TAG = MCCApplication.class.getSimpleName();

    private static MCCApplication app;

    /**
     * Cleared by screens just before they open an outside app (dialer, browser, camera), so
     * BaseActivity does not tear down or resend commands for that trip. Set back on resume.
     */
    public static boolean sholdSendCommand = true;

    private ProgressDialog progressDialog;
    private GPSTracker gpsTracker;
    private volatile int startedActivities;

    /**
     * Commands sent but not yet acknowledged, keyed by command number. HandShakeService reads it
     * from a timer thread while other threads add to it.
     */
    private final Map<String, String> pendingMap = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static MCCApplication getApp() {
        return app;
    }

    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    public void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is shown.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Created on first use and shared afterwards.
     */
    public synchronized GPSTracker getGpsTracker() {
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(getApplicationContext());
        }
        return gpsTracker;
    }

    /**
     * True when none of the app's activities is started, i.e. the app is not in front.
     * Activity callbacks run inside super.onStart/super.onStop, so the count is up to date by
     * the time BaseActivity.onStop asks.
     */
    public boolean isApplicationBroughtToBackground() {
        return startedActivities <= 0;
    }

    /**
     * Keys the command by its number, e.g. "5:12;C" is kept under "12".
     */
    public void addPendingAck(String commandString) {
        String no = commandString.split(";")[0].split(":")[1];
        pendingMap.put(no, commandString);
    }

    public void removePendingAck(String no) {
        pendingMap.remove(no);
    }

    public Map<String, String> getPendingMap() {
        return pendingMap;
    }
}
