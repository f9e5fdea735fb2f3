/*
 * Shows the driver's profile screen and runs its two server actions, reset and log-off, while also
 * reacting to job broadcasts. Reset sends a reset command on a background SocketRunnable, and its
 * reply arrives through onGetResponse, which queues a toast and then wipes local job and mail
 * data. Log-off runs LogOutThread, which sends the logout command, waits ten seconds on a Timer,
 * then reads a second reply to choose between logOffTask and a refusal toast. Background results
 * reach the screen only as numbered messages to handler, which hides the progress dialog before
 * showing the matching toast.
 */
package com.ixronix.phase2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.CancelJobClick;
import com.ixronix.phase2.callbackInterfaces.DataRefreshReceiverInterface;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.ApplicationHeader;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Parser;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.CancelJobDialog;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.dialog.JobDialog;
import com.ixronix.phase2.receiver.RefreshViewReceiver;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, SocketResponse {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    private DBHelper dbHelper;
    private ApplicationHeader applicationHeader;
    private LinearLayout llBack;
    private TextView txtDriverName, txtDriverNo, txtLogOff, txtReset, txtVersion;
    /**
     * Kept as a field so logOffTask can cancel a pending ten-second logout check; it stays null
     * until LogOutThread gets a first non-null reply.
     */
    private Timer timer;
    /**
     * Written on the Timer thread with the parsed second logout reply; only the CMD_LOG_OUT check
     * reads it.
     */
    String queryResp;
    private IntentFilter mStatusIntent;
    private RefreshViewReceiver receiverUpdateReceiver;
    /**
     * Every new-job dialog shown by receiverUpdateItem is kept here, so a later SEND_TO_MAIN
     * broadcast can dismiss the ones still on screen before leaving.
     */
    private ArrayList<JobDialog> alDialogs;
    private ImageView imgMenu;

    /**
     * Handles the text carried by the "com.ixronix.REFRESH_VIEW" broadcast. JOBADDED and
     * KEY_JOB_CANCEL results are split on commas and must carry the job line number as the second
     * field (e.g. "JOBADDED,<lineNumber>"). Otherwise resArr[1] throws.
     */
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {
        @Override
        public void onReceiveResult(String result) {
            if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = result.split(",");
                JobDetailBean newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);
                // The base text is the line number, a blank line, then the pickup address and
                // suburb. The instructions block is added only when the driver instruction is
                // non-null and not blank after trimming.
                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb();

                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() + "\n\nInstructions: " + newJobDetail.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(ProfileActivity.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                alDialogs.add(jobDialog);
            } else if (result.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
                // Dialogs the driver already closed fail the isShowing check and are skipped.
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenuActivity();
            } else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
                logOffTask();
            } else if (result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                // Confirming clears the stored current job and then leaves for the main menu. If
                // the preference write throws IOException, the error is printed and the navigation
                // is skipped.
                CancelJobDialog cancelJobDialog = new CancelJobDialog(ProfileActivity.this, getString(R.string.cancel_current_job), new CancelJobClick() {
                    @Override
                    public void cancelJobClick() {
                        try {
                            Preferences.setCurrentJob(null);
                            sendToMainMenuActivity();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                cancelJobDialog.displayDialog();
            } else if (result.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {
                String[] resArr = result.split(",");
                String msg = String.format(getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(ProfileActivity.this, msg);
                displayDialog.displayDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must exist before onResume registers the receiver, because the first JOBADDED broadcast
        // adds to it.
        alDialogs = new ArrayList<>();
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);
        applicationHeader.setProfileScreen();

        imgMenu = (ImageView) findViewById(R.id.imgProfileMenu);
        imgMenu.setBackgroundResource(R.drawable.ic_portal);
        imgMenu.setOnClickListener(this);

        dbHelper = new DBHelper(this);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(this);

        txtDriverName = (TextView) findViewById(R.id.txtDriverName);
        txtDriverNo = (TextView) findViewById(R.id.txtDriverNo);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtLogOff = (TextView) findViewById(R.id.txtLogOff);
        txtLogOff.setOnClickListener(this);
        txtReset = (TextView) findViewById(R.id.txtReset);
        txtReset.setOnClickListener(this);

        txtDriverName.setText("John Doe");
        // The driver number shown is the stored login username.
        txtDriverNo.setText(Preferences.getUsername());
        txtVersion.setText("   (Version " + Constants.VER_STR + ")");

        // Fades the label on press and restores it on release or cancel. Returning false leaves
        // the event unconsumed, so the normal click still reaches onClick.
        txtLogOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtLogOff.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        txtLogOff.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });

        // Gives the same press feedback as the log-off label, and also returns false so onClick
        // still runs.
        txtReset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtReset.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        txtReset.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The filter and receiver are rebuilt on every start, so onResume always has a receiver to
        // register. The receiver passes broadcast text to receiverUpdateItem.
        mStatusIntent = new IntentFilter(
                Constants.BROADCAST_ACTION_REFRESH_VIEW);
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);
        // Set again each time the screen returns, pairing with the portal click that clears it.
        MCCApplication.sholdSendCommand = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcasts are handled while the screen
        // is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtReset:
                // Asks for confirmation first. The dialog is not cancelable, so only Ok or Cancel
                // can close it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                alertDialogBuilder.setMessage(getString(R.string.reset_message)).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (AppUtil.isInternetConnection()) {
                            MCCApplication.getApp().showProgressDialog(ProfileActivity.this, "Loading...");
                            // The post-increment sends the current socketCounter and advances it
                            // for the next command. Passing this as the SocketResponse routes the
                            // reply to onGetResponse.
                            String commandStr = Communication.commandStringForReset(AppUtil.socketCounter++, Constants.CMD_RESET_DATA);
                            Thread resetThread = new Thread(new SocketRunnable(commandStr, ProfileActivity.this));
                            resetThread.start();
                        } else {
                            Toast.makeText(ProfileActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;

            case R.id.txtLogOff:
                // The progress dialog shown here stays up until handler receives one of its
                // messages from LogOutThread or logOffTask.
                if (AppUtil.isInternetConnection()) {
                    MCCApplication.getApp().showProgressDialog(this, "Loading...");
                    Thread logoutThread = new Thread(new LogOutThread());
                    logoutThread.start();
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.imgProfileMenu:
                // Cleared before the external browser opens; onResume sets it again when the
                // driver comes back.
                MCCApplication.sholdSendCommand = false;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/"));
                startActivity(browserIntent);
                break;
        }
    }

    // Sends the logout command, then checks the server's query reply after a delay
    private class LogOutThread implements Runnable {
        @Override
        public void run() {
            // If the connect, the send or the first reply fails, message 1 is posted; any
            // exception posts message 2.
            try {
                String commandStr = Communication.commandStringForLoginLogout(AppUtil.socketCounter++, Constants.CMD_LOG_OUT_SUCCESS);
                Log.e(TAG, commandStr);
                boolean isConnected = Communication.connectSocket();
                if (isConnected) {
                    boolean isCmdSend = Communication.sendCommand(commandStr);
                    if (isCmdSend) {
                        // The first reply only has to be non-null; its content is logged and not
                        // checked further.
                        final String message = Communication.getResponseFromTCP();
                        Log.e(TAG, "Profile Response : " + message);
                        if (message != null) {
                            // The second reply is read ten seconds later on the Timer's own
                            // thread. A parsed reply that contains CMD_LOG_OUT means the logout
                            // was accepted and logOffTask runs. An empty or different reply posts
                            // message 0, the pending-job refusal.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        String resp = Communication.getResponseFromTCP();
                                        queryResp = Parser.parseQueryResp(resp);
                                        if (!AppUtil.isEmpty(queryResp) && queryResp.contains(Constants.CMD_LOG_OUT)) {
                                            logOffTask();
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                            }, 10 * 1000);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after the reset reply. It restarts socketCounter at zero, empties the mail and job
     * tables, clears the stored current job, then starts the main menu as a fresh task and
     * finishes this screen. A failure while clearing the current job is printed and does not stop
     * the restart.
     */
    public void resetTask() {
        // Reset code
        AppUtil.socketCounter = 0;
        dbHelper.clearTable(DBHelper.TABLE_MAIL_DETAIL.TABLE_NAME);
        dbHelper.clearTable(DBHelper.TABLE_JOB_DETAIL.TABLE_NAME);
        try {
            Preferences.setCurrentJob(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intentMainMenu = new Intent(ProfileActivity.this, MainMenuActivity.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMainMenu);
        finish();
    }

    /**
     * Message 3 is sent first, so the progress dialog is hidden and the success toast shown. The
     * socket is then closed, and any pending timer check is cancelled and purged before
     * logoffDoneTask runs. This is reached both from the Timer thread and from a LOG_OUT
     * broadcast.
     */
    private void logOffTask() {
        handler.sendEmptyMessage(3);
        Communication.disconnectSocket();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        logoffDoneTask();
    }

    /**
     * Built while the activity is constructed on the main thread, so messages posted from socket
     * and timer threads are handled on the UI thread. Overriding dispatchMessage makes every
     * message hide the progress dialog first. The codes are 0 pending job, 1 logout refused, 2
     * socket error, 3 logged out and 4 reset done.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            MCCApplication.getApp().hideProgressDialog();
            switch (msg.what) {
                case 0:
                    Toast.makeText(ProfileActivity.this, getString(R.string.pending_job_cannot_logoff), Toast.LENGTH_LONG).show();
                    break;

                case 1:
                    Toast.makeText(ProfileActivity.this, "You are not allowed to logout at the moment.", Toast.LENGTH_LONG).show();
                    break;

                case 2:
                    Toast.makeText(ProfileActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;

                case 3:
                    Toast.makeText(ProfileActivity.this, "You are successfully logout...", Toast.LENGTH_LONG).show();
                    break;

                case 4:
                    Toast.makeText(ProfileActivity.this, "Reset data successfully...", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // SUCCESS and FAIL both count as a finished reset: the toast is queued, then local data is
        // wiped and the main menu restarted. ERROR posts the socket-error message.
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(4);
            resetTask();
        } else if (status.equals(Constants.Response.ERROR) || status.equals(Constants.Response.FAIL)) {
            // display message that there is an error while connecting to
            // server
            handler.sendEmptyMessage(2);
        }
    }
}
