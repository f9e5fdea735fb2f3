/*
 * Lets the driver rate a finished job and reacts to the same job broadcasts as the other screens.
 * A rating below three shows the llLay section, and Submit returns to the main menu. onResume
 * loads jobDetailBean from the current job stored in Preferences. onGetResponse and the
 * current-job cancel dialog both read jobDetailBean, so it has to be loaded before a socket reply
 * arrives. The broadcast receiver is built in onStart, registered in onResume and unregistered in
 * onPause.
 */
package com.ixronix.phase2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.CancelJobClick;
import com.ixronix.phase2.callbackInterfaces.DataRefreshReceiverInterface;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.ApplicationHeader;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.CancelJobDialog;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.dialog.JobDialog;
import com.ixronix.phase2.receiver.RefreshViewReceiver;
import com.ixronix.phase2.services.HandShakeService;
import com.ixronix.phase2.utils.AppUtil;

import java.io.IOException;
import java.util.ArrayList;

public class RatingActivity extends Activity implements View.OnClickListener, SocketResponse {
    private static final String TAG = RatingActivity.class.getSimpleName();
    private DBHelper dbHelper;
    private JobDetailBean jobDetailBean;
    private ApplicationHeader applicationHeader;
    private TextView txtSubmit;
    private LinearLayout llLay;
    private Spinner spnReason;
    private RatingBar ratingBar;
    /**
     * Holds the whole-star value from the rating bar; any fraction is dropped by the int cast.
     */
    private int ratingVal;
    private IntentFilter mStatusIntent;
    private RefreshViewReceiver receiverUpdateReceiver;
    private ArrayList<JobDialog> alDialogs;
    private CurrentJob currentJob = null;
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {
        @Override
        public void onReceiveResult(String result) {
            // The new-job text holds the line number, pickup address and suburb, plus the
            // instructions when they are present and not blank. Each dialog is kept in alDialogs
            // so a later SEND_TO_MAIN can dismiss it.
            if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = result.split(",");
                JobDetailBean newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);
                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb();

                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() + "\n\nInstructions: " + newJobDetail.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(RatingActivity.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                alDialogs.add(jobDialog);
            } else if (result.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenu();
            } else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
                logOffTask();
            } else if (result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                // The job number comes from jobDetailBean when onResume loaded it; otherwise the
                // number in the text is empty. Confirming only clears the stored current job and
                // this screen stays open; an IOException from that write is printed.
                CancelJobDialog cancelJobDialog = new CancelJobDialog(RatingActivity.this, "Your current job #" + (jobDetailBean != null ? jobDetailBean.getLineNumber() : "") + " is cancel.", new CancelJobClick() {
                    @Override
                    public void cancelJobClick() {
                        try {
                            Preferences.setCurrentJob(null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                cancelJobDialog.displayDialog();
            } else if (result.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {
                // Expects "<status>,<lineNumber>". The second field fills the cancel_job format
                // string, so a result without a comma throws here.
                String[] resArr = result.split(",");
                String msg = String.format(getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(RatingActivity.this, msg);
                displayDialog.displayDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_rating);
        alDialogs = new ArrayList<>();
        dbHelper = new DBHelper(this);
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);
        applicationHeader.setLogoImageSettings(getString(R.string.job_list), R.color.black, R.drawable.ic_logo_small_black, 0);
        spnReason = (Spinner) findViewById(R.id.spnReason);
        txtSubmit = (TextView) findViewById(R.id.txtSubmit);
        txtSubmit.setOnClickListener(this);
        llLay = (LinearLayout) findViewById(R.id.llLay);
        // Hidden until a rating below three is chosen.
        llLay.setVisibility(View.GONE);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is truncated before the comparison: 2.5 becomes 2 and shows llLay,
                // while 3.0 hides it.
                ratingVal = (int) rating;
                if (ratingVal < 3) {
                    llLay.setVisibility(View.VISIBLE);
                } else {
                    llLay.setVisibility(View.GONE);
                }
            }
        });

        spnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // The chosen reason is only logged.
                Log.e(TAG, "" + adapterView.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatusIntent = new IntentFilter(
                Constants.BROADCAST_ACTION_REFRESH_VIEW);
        // Rebuilt on each start so onResume always has a receiver to register; it passes broadcast
        // text to receiverUpdateItem.
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);

        try {
            // Looks up the job row by the stored current job number. On any exception the error is
            // printed and jobDetailBean keeps its earlier value, which is null on the first
            // resume.
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtSubmit:
                // Submit only navigates, restarting the main menu in a cleared task.
                sendToMainMenu();
                break;

            case R.id.imgHeader:
                // Starts the main menu as the root of a fresh task and finishes this screen.
                Intent intentMainMenu = new Intent(this, MainMenuActivity.class);
                intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentMainMenu);
                finish();
                break;

            case R.id.imgProfile:
                // Opens the profile screen on top of this one without finishing it.
                Intent intentProfile = new Intent(this, ProfileActivity.class);
                startActivity(intentProfile);
                break;

        }
    }

    /**
     * Marks the driver as logged out and stops HandShakeService and the location alarm. It then
     * restarts at SplashActivity with the task cleared.
     */
    private void logOffTask() {
        Preferences.setIsLogIn(false);
        stopService(new Intent(this, HandShakeService.class));
        AppUtil.cancelSendLocationDataAlarm(this);

        Intent intentLogOff = new Intent(RatingActivity.this, SplashActivity.class);
        intentLogOff.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentLogOff);
        finish();
    }

    public void sendToMainMenu() {
        Intent intentMainMenu = new Intent(this, MainMenuActivity.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMainMenu);
        finish();
    }

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // Message 0 is posted first, so the progress dialog is hidden whatever the status is.
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            // SUCCESS and FAIL both complete the job: it is marked COMPLETED, deleted and the
            // stored current job cleared, then the main menu opens. jobDetailBean must already be
            // loaded by onResume, because its line number is read here.
            dbHelper.updateJobStatus(jobDetailBean.getLineNumber(), String.valueOf(Constants.JobStatus.COMPLETED));
            dbHelper.deleteJobDetail(jobDetailBean.getLineNumber());
            try {
                Preferences.setCurrentJob(null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            sendToMainMenu();

        } else if (status.equals(Constants.Response.ERROR)) {
            // display message that there is an error while connecting to
            // server
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Built with the activity on the main thread, so replies from socket threads reach the UI
     * through it. Message 0 hides the progress dialog and message 1 shows the socket error.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;

                case 1:
                    Toast.makeText(RatingActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
