/*
 * Sends one command over the shared socket without waiting for a reply. It can optionally append a
 * freshly built GPS command so both go out in one write. Callers in these files use it for
 * login-confirm commands with location off.
 */
package com.ixronix.phase2.services;

import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.utils.AndroidLog;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

public class SocketAcknowledgeRunnable implements Runnable {
    private String commandString;
    private String command;
    private static final String TAG=SocketAcknowledgeRunnable.class.getSimpleName();
    private boolean sendLocation;


    public SocketAcknowledgeRunnable(String commandString, boolean sendLocation) {
        this.commandString = commandString;
        // The command string must contain at least one ';', or indexing [1] throws. The second
        // ';'-separated field is kept as the command name.
        this.command=commandString.split(";")[1];
        this.sendLocation=sendLocation;

    }

    @Override
    public void run() {

        try {

            if(sendLocation && MCCApplication.getApp().getGpsTracker().canGetLocation()){
                // Looper.prepare throws if the thread already has a Looper. A runnable with
                // sendLocation true therefore needs a fresh thread that has none.
                Looper.prepare();
                Location mLoc = MCCApplication.getApp().getGpsTracker().getLocation();
                if (mLoc != null && Preferences.getISLOGIN()) {
                    String cmdStrUG= Communication.commandStringForLocation(AppUtil.socketCounter++,Constants.CMD_GPS,mLoc.getLatitude()+";"+mLoc.getLongitude());
                    AndroidLog.appendLogFile(TAG, "Send Location String" + cmdStrUG);
                    // The GPS command is appended directly, with no separator, so one send carries
                    // both commands.
                    commandString=commandString+cmdStrUG;
                }
            }
                if(Communication.connectSocket()){
                    // The command string may carry credentials, so only its command is logged
                    Log.e(TAG,"Command String"+command);
                    Communication.sendCommand(commandString);
                }

        } catch (Exception e) {
            // Failures only close the socket; unlike the other runnables, no confirm is re-sent
            // here.
            Communication.disconnectSocket();
            e.printStackTrace();
        }
    }
}
