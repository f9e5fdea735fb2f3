/*
 * Reacts to connectivity broadcasts. When the active network is both available and connected, the
 * user is logged in, the app is in the foreground and Preferences does not yet mark the app as
 * connected, it builds a login-confirm command from the stored username and password. That command
 * is sent on a background thread through SocketAcknowledgeRunnable. In every other case it closes
 * the shared socket and clears the connected flag, so the next usable network triggers a fresh
 * confirm.
 */
package com.ixronix.phase2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.services.SocketAcknowledgeRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

public class NetworkConnectionReceiver extends BroadcastReceiver {


    private static final String TAG = "NetworkConnectivityListener";


    @Override
    public void onReceive(Context context, Intent intent) {


        // A missing connectivity service is handled like having no network, in the outer else
        // branch.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            if (conMgr.getActiveNetworkInfo() != null) {
                NetworkInfo n = conMgr.getActiveNetworkInfo();

                if (n != null) {
                    if (n.isAvailable() && n.isConnected()) {
                        if (Preferences.getISLOGIN() && !MCCApplication.getApp().isApplicationBroughtToBackground()) {
                            // The connected flag stops each repeated connectivity broadcast from
                            // sending another confirm while the app is already marked as
                            // connected.
                            if (!Preferences.getConnecttoNet()) {
                                Log.e("Network", "C command from Network");

                                // The post-increment gives this command the current sequence
                                // number and advances the shared counter: with socketCounter at 7,
                                // the command carries 7 and the counter becomes 8.
                                String cmdStrC = Communication.commandStringForConfirm(AppUtil.socketCounter++,
                                        Constants.CMD_LOGIN_CONFIRM,
                                        Preferences.getUsername(),
                                        Preferences.getPASSWORD());
                                // onReceive runs on the main thread, and Android rejects socket
                                // I/O there, so the send gets its own thread.
                                new Thread(new SocketAcknowledgeRunnable(cmdStrC, false)).start();
                            }
                        }
                    } else {

                        // A network that is present but not both available and connected counts as
                        // offline: the socket is dropped and the connected flag is cleared.
                        Communication.disconnectSocket();
                        Preferences.setConnecttoNet(false);
                    }

                } else {
                    Communication.disconnectSocket();
                    Preferences.setConnecttoNet(false);

                }
            } else {
                Communication.disconnectSocket();
                Preferences.setConnecttoNet(false);

            }
        } else {

            Communication.disconnectSocket();
            Preferences.setConnecttoNet(false);

        }
    }
}
