/*
 * Shows the current job's details with a web map route from the device's GPS fix to the job's from
 * or to address, and lets the user accept the job or open the query, PDM, call and instruction
 * views. On each resume it reloads the current job from Preferences and its detail row from
 * DBHelper, then builds the map URL. Accepting sends a job-accept command through SocketRunnable
 * on a background thread, and onGetResponse hides the progress dialog via the Handler, stores the
 * new status and moves to the next screen. The broadcast receiver and its filter are built in
 * onStart and registered in onResume, so onStart must run first.
 */
package com.ixronix.phase2.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.io.IOException;
import java.util.ArrayList;

public class JobDetailMapActivity extends BaseActivity implements View.OnClickListener, SocketResponse {

    private static final String TAG = JobDetailDisplayActivity.class.getSimpleName();

    /**
     * Stays null until onResume finds a job in Preferences; setMap and sendToNextScreen read its
     * job type, so both depend on that load having succeeded.
     */
    private CurrentJob currentJob = null;
    private JobDetailBean jobDetailBean;
    private DBHelper dbHelper;
    private ImageView imgAccept, imgHeader, imgProfileMenu, imgCall, imgInfo, imgClose, imgQuery;
    private TextView txtJobType, txtInstructions, txtJobDetail;
    private LinearLayout llAccept, llCall, llQuery, llPdm;
    private WebView mapWeb;
    private ProgressBar mapProgressBar;
    /**
     * Holds every new-job dialog the receiver shows, so the SEND_TO_MAIN branch can dismiss any
     * still on screen before leaving.
     */
    private ArrayList<JobDialog> alDialogs;
    private ApplicationHeader applicationHeader;
    /**
     * Last GPS fix taken by getCurrentLocation and used as the map's start point.
     */
    private Location myLocation;
    /**
     * Created in onStart and registered in onResume.
     */
    private IntentFilter mStatusIntent;
    private RefreshViewReceiver receiverUpdateReceiver;
    /**
     * Dispatches each refresh broadcast by its result string; JOBADDED and KEY_JOB_CANCEL are
     * matched by prefix and carry a comma-separated value, the others must match exactly (ignoring
     * case).
     */
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {

        @Override
        public void onReceiveResult(String result) {

            if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                // For a result of the form prefix,123 the second field is "123", the job number
                // looked up in the database.
                String[] resArr = result.split(",");

                JobDetailBean newJobBean = dbHelper.getCurrentJobDetailBean(resArr[1]);
                String msg = "You received a new Job " + newJobBean.getLineNumber() + "\n\n" + newJobBean.getFromAddress() + "\n" + newJobBean.getFromSuburb();
                // Instructions are appended only when they are non-null and not blank after
                // trimming.
                if (newJobBean.getDriverInstruction() != null && !newJobBean.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobBean.getLineNumber() + "\n\n" + newJobBean.getFromAddress() + "\n" + newJobBean.getFromSuburb() + "\n\nInstructions: " + newJobBean.getDriverInstruction();
                }

                JobDialog jobDialog = new JobDialog(JobDetailMapActivity.this, msg, newJobBean.getLineNumber());
                jobDialog.show();
                alDialogs.add(jobDialog);

            } else if (result.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
                // Null entries are skipped and only dialogs still showing are dismissed, so the
                // main menu does not open under stale dialogs.
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {

                        if (dialog != null) {

                            if (dialog.isShowing()) {

                                dialog.dismiss();
                            }
                        }
                    }
                }

                sendToMainMenuActivity();

            } else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
                logoffDoneTask();

            } else if (result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                // The current job was cancelled: the dialog quotes this screen's job number, and
                // its button clears the stored current job before returning to the main menu.
                CancelJobDialog cancelJobDialog = new CancelJobDialog(JobDetailMapActivity.this, "Your current job #" + jobDetailBean.getLineNumber() + " is cancel.", new CancelJobClick() {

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
                // Another job was cancelled: its number, the second comma field, is inserted into
                // the cancel_job format string.
                String[] resArr = result.split(",");
                String msg = String.format(JobDetailMapActivity.this.getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(JobDetailMapActivity.this, msg);
                displayDialog.displayDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_map);
        // Created before the receiver is registered in onResume, so the JOBADDED branch always has
        // a list to add to.
        alDialogs = new ArrayList<>();
        initViews();
        dbHelper = new DBHelper(this);
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);

    }

    private void initViews() {
        txtJobType = (TextView) findViewById(R.id.txtJobType);
        txtInstructions = (TextView) findViewById(R.id.txtInstructions);
        llQuery = (LinearLayout) findViewById(R.id.llQuery);
        llPdm = (LinearLayout) findViewById(R.id.llPdm);

        llAccept = (LinearLayout) findViewById(R.id.llAccept);
        llAccept.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.llMessages)).setVisibility(View.GONE);
        llCall = (LinearLayout) findViewById(R.id.llCall);

        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        imgProfileMenu = (ImageView) findViewById(R.id.imgProfileMenu);

        mapWeb = (WebView) findViewById(R.id.map);
        // A plain WebViewClient keeps navigation inside the WebView until setMap installs
        // MyWebViewClient; JavaScript is enabled for the map page.
        mapWeb.setWebViewClient(new WebViewClient());
        mapWeb.getSettings().setJavaScriptEnabled(true);
        mapProgressBar = (ProgressBar) findViewById(R.id.mapProgressBar);
        // Stays hidden until MyWebViewClient reports a page start.
        mapProgressBar.setVisibility(View.GONE);
        imgHeader.setOnClickListener(this);
        imgProfileMenu.setOnClickListener(this);
        llAccept.setOnClickListener(this);
        llCall.setOnClickListener(this);
        llQuery.setOnClickListener(this);
        llPdm.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the receiver and filter built in onStart.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);

        try {
            // Any exception is printed and swallowed, leaving currentJob and jobDetailBean as they
            // were before.
            if (Preferences.getCurrentJob() != null) {
                currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Title reads like "job_detail text #<line number>", so jobDetailBean must be loaded by
        // this point.
        applicationHeader.setLogoWithExtraIconSettings(getString(R.string.job_detail) + " #" + jobDetailBean.getLineNumber(), R.color.black, R.drawable.ic_logo_small_black, R.drawable.ic_info_transparent, 0);
        txtInstructions.setText(jobDetailBean.getDriverInstruction());

        // The map is rebuilt with a fresh fix on every resume.
        getCurrentLocation();

    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts stop reaching this screen while it is not in the foreground.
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

            case R.id.llPdm: {
                Intent intentPdm = new Intent(this, OptionsScreen.class);
                intentPdm.putExtra(Constants.SCREEN_NAME, Constants.TAB_PDM);
                startActivity(intentPdm);
                break;
            }
            case R.id.llQuery: {
                Intent intentQuery = new Intent(this, OptionsScreen.class);
                intentQuery.putExtra(Constants.SCREEN_NAME, Constants.TAB_QUERY);
                startActivity(intentQuery);
                break;
            }
            case R.id.llCall: {
                Intent intentCall = new Intent(this, CallActivity.class);
                startActivity(intentCall);
                break;
            }
            case R.id.llAccept: {
                // Only a job whose status is NONE sends the accept command; any other status skips
                // the network and goes straight to the next screen.
                if (jobDetailBean.getJobStatus().equalsIgnoreCase(Constants.JobStatus.NONE.toString())) {
                    if (AppUtil.isInternetConnection()) {
                        // Hidden again by Handler message 0 once the socket responds.
                        MCCApplication.getApp().showProgressDialog(this, "Loading...");
                        String commandStr;
                        if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {
                            Location location = MCCApplication.getApp().getGpsTracker().getLocation();
                            // The location field is "lat;lon", e.g. 51.5 and -0.12 give
                            // "51.5;-0.12", or just ";" when no fix exists; socketCounter is
                            // post-incremented so each command uses the current value and advances
                            // it.
                            commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT, jobDetailBean.getLineNumber(), location != null ? location.getLatitude() + ";" + location.getLongitude() : ";");

                        } else {
                            commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT, jobDetailBean.getLineNumber(), ";");
                        }
                        // Socket I/O runs off the main thread; results come back through
                        // onGetResponse.
                        new Thread(new SocketRunnable(commandStr, this)).start();
                    } else {
                        Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }

                } else {

                    sendToNextScreen();
                }
                break;
            }
            case R.id.imgHeader: {
                sendToMainMenuActivity();
                break;
            }
            case R.id.imgProfileMenu: {
                // The instructions dialog opens only when there is non-empty instruction text.
                if (!TextUtils.isEmpty(jobDetailBean.getDriverInstruction())) {
                    DisplayDialog displayDialog = new DisplayDialog(this, "" + jobDetailBean.getDriverInstruction());
                    displayDialog.displayDialog();
                }
                break;
            }
        }
    }

    /**
     * The map loads only when GPS is available and a non-null fix exists; otherwise the WebView
     * keeps whatever it showed before.
     */
    public void getCurrentLocation() {
        if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {
            if (MCCApplication.getApp().getGpsTracker().getLocation() != null) {
                myLocation = MCCApplication.getApp().getGpsTracker().getLocation();
                setMap();
            }
        }
    }

    private void setMap() {
        // With no fix, saddr is sent empty.
        String startAddress = "";
        if (myLocation != null) {
            startAddress = myLocation.getLatitude() + "," + myLocation.getLongitude();
        }
        String endAddress;
        // A PICKUP job routes to the from-address and any other type to the to-address; the street
        // passes through AppUtil.splitAdd, then the suburb is appended after a comma.
        if (currentJob.getCurrentJobType().equalsIgnoreCase(Constants.CURRENT_JOB_STATUS.PICKUP.toString())) {

            endAddress = AppUtil.splitAdd(jobDetailBean.getFromAddress()) + ", " + jobDetailBean.getFromSuburb();
        } else {

            endAddress = AppUtil.splitAdd(jobDetailBean.getToAddress()) + ", " + jobDetailBean.getToSuburb();
        }
        // Only the destination is URI-encoded; the start is plain numeric coordinates.
        mapWeb.loadUrl("http://maps.google.com/maps?saddr=" + startAddress + "&daddr=" + Uri.encode(endAddress));
        // MyWebViewClient keeps later navigation inside the WebView and drives mapProgressBar.
        mapWeb.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the URL, after loading it in this
            // same view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar and marks it full once a page finishes.
            mapProgressBar.setVisibility(View.GONE);
            mapProgressBar.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the bar and resets it to zero as each page starts.
            mapProgressBar.setVisibility(View.VISIBLE);
            mapProgressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Created on the main thread, so its messages run there: 0 hides the progress dialog and 1
     * shows the socket error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(JobDetailMapActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {

        // The progress dialog is hidden whatever the status.
        handler.sendEmptyMessage(0);
        // SUCCESS and FAIL both mark the job ACCEPTED and advance; because FAIL is caught here
        // first, only ERROR reaches the toast branch.
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {

            // The status is stored as the name of JobStatus.ACCEPTED.
            dbHelper.updateJobStatus(jobDetailBean.getLineNumber(), String.valueOf(Constants.JobStatus.ACCEPTED));
            sendToNextScreen();
        } else if (status.equals(Constants.Response.ERROR) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(1);
        }
    }

    public void sendToNextScreen() {

        // A PICKUP job opens JobAcceptDetailActivity and any other type opens
        // JobPickUpDetailActivity; this activity is not finished, so it stays on the back stack.
        if (currentJob.getCurrentJobType().equalsIgnoreCase(Constants.CURRENT_JOB_STATUS.PICKUP.toString())) {

            Intent intent = new Intent(this, JobAcceptDetailActivity.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent(this, JobPickUpDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sets the bar's progress directly without changing its visibility.
     */
    public void setValue(int progress) {
        this.mapProgressBar.setProgress(progress);
    }
}
