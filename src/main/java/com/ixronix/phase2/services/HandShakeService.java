/*
 * Runs a repeating 3-second timer for as long as the service exists. Each tick starts a worker
 * thread that does work only while the app is in the foreground and internet is present. On a
 * counted schedule it sends the ":," handshake, on another it resends the concatenated commands
 * held in the application's pending map, and on every tick it reads any waiting reply into
 * Parser.parseMultipleResp. Any exception closes the socket and queues a login-confirm command.
 * Both tick counters reset while the app is in the background, and onDestroy cancels the timer.
 */
package com.ixronix.phase2.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Parser;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.util.Timer;
import java.util.TimerTask;

public class HandShakeService extends Service implements SocketResponse {
    /**
     * Number of ticks per handshake; at 3000 ms per tick, 18 ticks is 54 seconds.
     */
    private static final int HANDSHAKE_VALUE = 18;

    /**
     * Tick count at which the pending commands are resent; 5 ticks is 15 seconds after the cycle
     * starts.
     */
    public static final int SEND_PENDING_COMMAND = 5;

    private static String TAG=HandShakeService.class.getSimpleName();
    private Timer timer;
    /**
     * Ticks since the last handshake reset. The per-tick threads read, increment and reset this
     * field, and they share it with pendingCounter.
     */
    private int counter;
    private int pendingCounter;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"Handshake service started...");
        timer = new Timer();
        // Delay 0 starts the first tick immediately, and later ticks follow every 3000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A fresh thread per tick keeps slow socket calls from delaying the next timer
                // run.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (!MCCApplication.getApp().isApplicationBroughtToBackground()) {
                            // Counters advance before the internet check, so offline ticks still
                            // count. If the count passes 18 while offline, no handshake is sent
                            // and the counter wraps anyway.
                            counter++;
                            pendingCounter++;
                            try {
                                if (AppUtil.isInternetConnection()) {
                                    if (counter == HANDSHAKE_VALUE) {

                                        if (Communication.connectSocket()) {
                                            Log.e(TAG, "Handshake sent...");
                                            Communication.sendCommand(":,");
                                        }
                                    }


                                    if (pendingCounter == SEND_PENDING_COMMAND) {

                                        if (Communication.connectSocket()) {
                                            StringBuilder listString=new StringBuilder();
                                            // Values are appended in key-iteration order with no
                                            // separator. An empty map yields an empty string,
                                            // which is still sent.
                                            for(String key: MCCApplication.getApp().getPendingMap().keySet()){
                                                listString .append(MCCApplication.getApp().getPendingMap().get(key));
                                            }
                                            Log.e(TAG, listString + "");
                                            Communication.sendCommand(listString + "");
                                        }
                                    }

                                    // The read runs on every connected tick, after any handshake
                                    // or resend, so a reply to either can be picked up in the same
                                    // tick.
                                    if (Communication.connectSocket()) {
                                        String message = Communication.getResponseFromTCP();
                                        if (message != null) {
                                            Parser.parseMultipleResp(message);

                                        }
                                    }


                                }
                            } catch (Exception e) {
                                // Recovery drops the socket and sends a login confirm on its own
                                // thread so the next tick can reconnect.
                                Communication.disconnectSocket();
                                e.printStackTrace();

                                String cmdStrC = Communication.commandStringForConfirm(
                                        AppUtil.socketCounter++,
                                        Constants.CMD_LOGIN_CONFIRM,
                                        Preferences.getUsername(),
                                        Preferences.getPASSWORD());
                                new Thread(new SocketAcknowledgeRunnable(cmdStrC, false)).start();
                            }

                            // Because the test is >=, the counter runs 1..18, sends at 18, then
                            // resets to 0.
                            if (counter >= HANDSHAKE_VALUE) {
                                counter = 0;

                            }

                            // Because the test is >, the count reaches 5 and sends, then reaches 6
                            // and resets. After the first resend at tick 5, resends repeat every
                            // sixth tick (18 s).
                            if (pendingCounter > SEND_PENDING_COMMAND) {
                                pendingCounter = 0;
                            }
                        } else {
                            // Both counters restart from zero while the app is backgrounded, so a
                            // return to the foreground begins a full cycle.
                            counter = 0;
                            pendingCounter = 0;
                        }


                    }


                }).start();
            }
        }, 0, 3000);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {

    }




    @Override
    public void onDestroy() {
        // Cancelling stops future ticks and purge drops the cancelled task. Worker threads that
        // have already started still finish their run.
        if (timer!=null){
            timer.cancel();
            timer.purge();
            timer=null;
        }
        super.onDestroy();
    }
}
