package com.ixronix.phase2.utils;

import android.util.Log;

import com.ixronix.phase2.MCCApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log that AndroidLogConfig can switch on and also copy to a file.
 */
public class AndroidLog {

    private static final String TAG = AndroidLog.class.getSimpleName();
    private static final String LOG_FILE = "mcc_log.txt";

    /**
     * Logs only when enabled in AndroidLogConfig. With file writing on, the line is appended to
     * LOG_FILE in the app's external files dir; a file past the configured size is started over.
     */
    public static synchronized void appendLogFile(String tag, String text) {
        AndroidLogConfig config = new AndroidLogConfig();
        if (!config.isLogEnabled()) {
            return;
        }
        Log.d(tag, text);
        if (!config.isWriteInFile()) {
            return;
        }
        File dir = MCCApplication.getAppContext().getExternalFilesDir(null);
        if (dir == null) {
            return;
        }
        File file = new File(dir, LOG_FILE);
        if (config.getLogSize() != null && file.length() > config.getLogSize()) {
            file.delete();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(time + " " + tag + " : " + text + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not write log file", e);
        }
    }
}
