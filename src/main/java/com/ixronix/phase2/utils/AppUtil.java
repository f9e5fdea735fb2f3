package com.ixronix.phase2.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.services.SendLocationDataService;

/**
 * Small helpers shared by the screens and services.
 */
public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();

    /**
     * Number of the next command sent to the server. Login and reset set it back to 0.
     */
    public static int socketCounter;

    private static final String ACTION_START_GPS = "StartGPS";
    private static final long SEND_LOCATION_INTERVAL = 60 * 1000;
    private static final long VIBRATE_TIME = 500;

    private static final String[] YES_NO = {"Yes", "No"};
    private static final String[] TRAFFIC = {"Light", "Medium", "Heavy"};

    public static boolean isInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MCCApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isApplicationBroughtToBackground() {
        return MCCApplication.getApp().isApplicationBroughtToBackground();
    }

    /**
     * Starts SendLocationDataService every SEND_LOCATION_INTERVAL, first after one interval.
     */
    public static void scheduleSendLocationDataAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + SEND_LOCATION_INTERVAL,
                SEND_LOCATION_INTERVAL, getSendLocationIntent(context));
    }

    public static void cancelSendLocationDataAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getSendLocationIntent(context));
    }

    private static PendingIntent getSendLocationIntent(Context context) {
        Intent intent = new Intent(context, SendLocationDataService.class);
        intent.setAction(ACTION_START_GPS);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * Fades a pressed view to half opacity and keeps it there.
     */
    public static AlphaAnimation decreaseAlpha() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Brings a released view back to full opacity.
     */
    public static AlphaAnimation increaseAlpha() {
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Plays the default notification sound and vibrates, for a new job or message.
     */
    public static void playSoundAndVibrate(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_TIME);
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Reads each pair of hex digits as one byte, e.g. "6869" gives "hi".
     */
    public static String hexStringToString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes);
    }

    /**
     * True for null or blank text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Drops a unit prefix so maps find the street address, e.g. "3/12 Smith St" gives
     * "12 Smith St". Null gives "".
     */
    public static String splitAdd(String address) {
        if (address == null) {
            return "";
        }
        return address.substring(address.lastIndexOf('/') + 1).trim();
    }

    /**
     * Answer for a Yes/No radio group, by the checked button's position: 0 is Yes, 1 is No.
     */
    public static String getYesNo(Context context, int index) {
        return YES_NO[index];
    }

    /**
     * Answer for the traffic radio group, by the checked button's position: Light, Medium, Heavy.
     */
    public static String getTraffic(Context context, int index) {
        return TRAFFIC[index];
    }

    /**
     * Texts of the checked boxes joined with ", ", or "" when none is checked. Null boxes are
     * skipped.
     */
    public static String getAnswer(CheckBox cb1, CheckBox cb2, CheckBox cb3, CheckBox cb4) {
        StringBuilder sb = new StringBuilder();
        for (CheckBox checkBox : new CheckBox[]{cb1, cb2, cb3, cb4}) {
            if (checkBox != null && checkBox.isChecked()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(checkBox.getText());
            }
        }
        return sb.toString();
    }
}
