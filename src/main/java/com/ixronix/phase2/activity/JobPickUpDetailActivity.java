/*
 * An Android screen for a job that has been picked up and is on its way to delivery. On each
 * resume it loads the current job from Preferences and the database, titles the header and, when a
 * GPS fix exists, loads a route map into a WebView. The deliver button sends a socket command on a
 * new thread, and onGetResponse uses a Handler and runOnUiThread for the UI work that follows. The
 * reply leads to the delivery screen or to a pharmacist/redelivery dialog pair, whose buttons come
 * back through okClick and cancelClick. While the screen is resumed, local refresh broadcasts
 * handle new jobs, cancellations, logout and return to the main menu.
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
import android.view.MotionEvent;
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
import com.ixronix.phase2.callbackInterfaces.TwoOptionDialogClick;
import com.ixronix.phase2.common.ApplicationHeader;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.CancelJobDialog;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.dialog.JobDialog;
import com.ixronix.phase2.dialog.TwoOptionDialog;
import com.ixronix.phase2.receiver.RefreshViewReceiver;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the click listener for every button, as the SocketResponse that receives replies to the
 * commands it sends, and as the TwoOptionDialogClick for both of its two-option dialogs.
 */
public class JobPickUpDetailActivity extends BaseActivity implements View.OnClickListener, SocketResponse, TwoOptionDialogClick {

    private final static String TAG = JobPickUpDetailActivity.class.getSimpleName();

    private TextView txtEditJobDetail, txtParcelPickup, txtJobDetail, txtJobType, txtInstructions;
    private ImageView imgHeader, imgProfile, imgProfileMenu;
    private LinearLayout llQuery, llPdm, llMessages, llCall;
    private ApplicationHeader applicationHeader;
    /**
     * Loaded in onResume by the current job number and left as it was if that load throws, so it
     * is null until the first load succeeds.
     */
    private JobDetailBean jobDetailBean;
    /**
     * Its job number tags the redelivery command and selects the row to complete and delete after
     * a non-deliver reply.
     */
    private CurrentJob currentJob = null;

    private DBHelper dbHelper;
    /**
     * Built in onStart, which runs before onResume, so the filter and receiver exist by the time
     * onResume registers them.
     */
    private IntentFilter mStatusIntent;
    private RefreshViewReceiver receiverUpdateReceiver;
    private ProgressBar mapProgressBar;
    /**
     * Holds every new-job dialog shown by the broadcast handler, so a later send-to-main broadcast
     * can dismiss those still on screen.
     */
    private ArrayList<JobDialog> alDialogs;

    private ImageView imgCall;
    private ImageView imgClose;
    private WebView mapWeb;
    private ImageView imgMail;
    /**
     * Snapshot of the GPS fix taken in getCurrentLocation and used by setMap as the route's start
     * point.
     */
    private Location myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_accept_map);
        // Created before any receiver is registered, so the new-job branch can always add to it.
        alDialogs = new ArrayList<>();
        dbHelper = new DBHelper(this);
        // The touch listeners below use the text views, so the views must be looked up here first.
        initViews();
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);

        /*
         * Light color effect on job details button
         * */
        txtEditJobDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtEditJobDetail.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        txtEditJobDetail.startAnimation(AppUtil.increaseAlpha());
                    break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the alpha animation gives pressed feedback.
                return false;
            }
        });

        /*
         * Light color effect on Parcel Picked up button
         * */
        txtParcelPickup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtParcelPickup.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        txtParcelPickup.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
    }


    private void initViews() {
        txtEditJobDetail = (TextView) findViewById(R.id.txtEditJobDetail);
        txtParcelPickup = (TextView) findViewById(R.id.txtParcelPickup);
        txtInstructions = (TextView) findViewById(R.id.txtInstructions);

        llQuery = (LinearLayout) findViewById(R.id.llQuery);
        llPdm = (LinearLayout) findViewById(R.id.llPdm);
        llMessages = (LinearLayout) findViewById(R.id.llMessages);
        llCall = (LinearLayout) findViewById(R.id.llCall);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);

        mapWeb = (WebView) findViewById(R.id.map);
        // Keeps page navigation inside the WebView until setMap installs MyWebViewClient, which
        // also drives the progress bar.
        mapWeb.setWebViewClient(new WebViewClient());
        mapWeb.getSettings().setJavaScriptEnabled(true);

        imgProfileMenu = (ImageView) findViewById(R.id.imgProfileMenu);
        mapProgressBar = (ProgressBar) findViewById(R.id.mapProgressBar);
        // Hidden until a map page starts loading; MyWebViewClient shows it again in onPageStarted.
        mapProgressBar.setVisibility(View.GONE);

        txtEditJobDetail.setOnClickListener(this);
        txtParcelPickup.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        imgHeader.setOnClickListener(this);
        llMessages.setOnClickListener(this);
        llCall.setOnClickListener(this);
        llQuery.setOnClickListener(this);
        llPdm.setOnClickListener(this);
        imgProfileMenu.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so refresh broadcasts are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiverUpdateReceiver,
                mStatusIntent);

        // Any exception, for example no current job stored, is only printed, and jobDetailBean
        // keeps whatever it held before.
        try {
            currentJob = Preferences.getCurrentJob();
            jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With line number 42 the title becomes the picked_up text plus " Job #42"; with no job
        // loaded only the picked_up text is shown.
        applicationHeader.setLogoWithExtraIconSettings(getString(R.string.picked_up) + (jobDetailBean != null ? " Job #" + jobDetailBean.getLineNumber() : ""), R.color.black, R.drawable.ic_logo_small_black, R.drawable.ic_info_transparent,  0);

        txtParcelPickup.setText(getString(R.string.parcel_deliver));
        // The map loads only when a job is loaded and the GPS tracker has a fix. Otherwise the
        // WebView stays blank.
        getCurrentLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver object is made on every start and points at receiverUpdateItem for its
        // callbacks.
        mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
            /*
             * Screen redirection to edit information screen
             * */
            case R.id.txtEditJobDetail:
                Intent intent = new Intent(this, IncidentReportTabActivity.class);
                intent.putExtra(Constants.SCREEN_NAME, Constants.EDIT_JOB);
                startActivity(intent);
                break;

            /*
             * Send the parcel delivered command over the socket
             * */
            case R.id.txtParcelPickup:
                // The progress dialog shown here is hidden by handler message 0 at the start of
                // onGetResponse.
                if (AppUtil.isInternetConnection()) {
                    MCCApplication.getApp().showProgressDialog(this, "Loading...");
                    String commandStr = "";
                    // The position text is "lat;lng", e.g. -33.86 and 151.2 give "-33.86;151.2".
                    // When GPS is unavailable or has no fix, the bare ";" is sent instead.
                    if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {
                        Location location = MCCApplication.getApp().getGpsTracker().getLocation();
                        if (location != null) {
                            // The post-increment passes the current counter value and then
                            // advances it, so each command built here gets the next sequence
                            // number.
                            commandStr = Communication.commandStringForJob(AppUtil.socketCounter++,
                                    Constants.CMD_JOB_DELIVER, jobDetailBean.getLineNumber(), location.getLatitude() + ";" + location.getLongitude());
                        } else {
                            commandStr = Communication.commandStringForJob(AppUtil.socketCounter++,
                                    Constants.CMD_JOB_DELIVER, jobDetailBean.getLineNumber(), ";");
                        }
                    } else {
                        commandStr = Communication.commandStringForJob(AppUtil.socketCounter++,
                                Constants.CMD_JOB_DELIVER, jobDetailBean.getLineNumber(), ";");
                    }

                    // The socket work runs off the main thread, and this activity is passed as the
                    // SocketResponse that receives the reply.
                    new Thread(new SocketRunnable(commandStr, this)).start();
                } else {
                    Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }

                break;

            /*
             * Screen redirection to PDM options screen
             * */
            case R.id.llPdm:
                Intent intentPdm = new Intent(this, OptionsScreen.class);
                intentPdm.putExtra(Constants.SCREEN_NAME, Constants.TAB_PDM);
                startActivity(intentPdm);
                break;

            /*
             * Screen redirection to Query screen
             * */
            case R.id.llQuery:
                Intent intentQuery = new Intent(this, OptionsScreen.class);
                intentQuery.putExtra(Constants.SCREEN_NAME, Constants.TAB_QUERY);
                startActivity(intentQuery);
                break;

            /*
             * Screen redirection to email options screen
             * */
            case R.id.llMessages:
                Intent intentMail = new Intent(this, OptionsScreen.class);
                intentMail.putExtra(Constants.SCREEN_NAME, Constants.TAB_EMAIL);
                startActivity(intentMail);
                break;

            /*
             * Screen redirection to call screen
             * */
            case R.id.llCall:
                Intent intentCall = new Intent(this, CallActivity.class);
                startActivity(intentCall);
                break;

            /*
             * Screen redirection to Main Menu screen
             * */
            case R.id.imgHeader:
                sendToMainMenuActivity();
                break;

            /*
             * Screen redirection to profile screen
             * */
            case R.id.imgProfile:
                Intent intentProfile = new Intent(this, ProfileActivity.class);
                startActivity(intentProfile);
                break;

            /*
             * Show driver instructions, if any
             * */
            case R.id.imgProfileMenu:
                // The dialog opens only for non-empty instructions; the "" + prefix makes the
                // argument a String.
                if(!TextUtils.isEmpty(jobDetailBean.getDriverInstruction())) {
                    DisplayDialog displayDialog = new DisplayDialog(this, "" + jobDetailBean.getDriverInstruction());
                    displayDialog.displayDialog();
                }
                break;
        }
    }


    /*
     * Handles refresh broadcasts (new job, next job, logout, cancellations)
     */
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {
        @Override
        public void onReceiveResult(String resultcode) {
            if (resultcode.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = resultcode.split(",");
                // The second comma field is the new job's number, used to read its details from
                // the database.
                JobDetailBean newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);

                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb();
                // The Instructions line is added only when the instruction is non-null and not
                // blank after trimming.
                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() + "\n\nInstructions: " + newJobDetail.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(JobPickUpDetailActivity.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                // Kept so that a later "sendToMain" broadcast can dismiss every job dialog still
                // showing before leaving this screen.
                alDialogs.add(jobDialog);
            } else if (resultcode.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
                // Only dialogs still showing are dismissed, and the screen then always returns to
                // the main menu.
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenuActivity();
            } else if (resultcode.equalsIgnoreCase(Constants.LOG_OUT)) {
                logoffDoneTask();
            } else if (resultcode.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                CancelJobDialog cancelJobDialog = new CancelJobDialog(JobPickUpDetailActivity.this, "Your current job #" + jobDetailBean.getLineNumber() + " is cancel.", new CancelJobClick() {
                    @Override
                    public void cancelJobClick() {
                        try {
                            // If clearing the stored job throws IOException, the navigation on the
                            // next line is skipped and only the stack trace is printed.
                            Preferences.setCurrentJob(null);
                            sendToMainMenuActivity();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                cancelJobDialog.displayDialog();
            } else if (resultcode.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {
                String[] resArr = resultcode.split(",");
                // The cancelled job's number from the second comma field fills the cancel_job
                // format string.
                String msg = String.format(getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(JobPickUpDetailActivity.this, msg);
                displayDialog.displayDialog();
            }
        }
    };

    /**
     * messages received from socket Connection
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(JobPickUpDetailActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    /*
     * Socket method for give response
     * */
    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {

        // Sent for every reply, errors included, so the progress dialog shown before sending is
        // always hidden.
        handler.sendEmptyMessage(0);

        // A FAIL reply takes the same path as SUCCESS, so the local job state advances either way;
        // only ERROR stops here and shows the toast.
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            if (command.equals(Constants.CMD_JOB_DELIVER)) {
                // The job is marked delivered locally before the next screen or dialog is chosen.
                dbHelper.updateJobStatus(jobDetailBean.getLineNumber(), String.valueOf(Constants.JobStatus.DELIVERED));

                // With no pharmacist on duty the flow goes straight to the delivery screen;
                // otherwise the pharmacist dialog starts the OK/cancel chain.
                if (TextUtils.isEmpty(jobDetailBean.getPharmacistOnDuty())) {
                    sendToDeliveryScreen();
                } else {
                    /* Dialog has to be shown on the UI thread */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pharmaDialog();
                        }
                    });

                }
            } else {
                // The only other command this screen sends is the redelivery command from okClick.
                // Its reply completes the job, removes its stored details and clears the current
                // job.
                dbHelper.updateJobStatus(currentJob.getCurrentJobNumber(), String.valueOf(Constants.JobStatus.COMPLETED));
                dbHelper.deleteJobDetail(currentJob.getCurrentJobNumber());

                // Unlike the cancel-dialog path, an IOException here is printed and the return to
                // the main menu still happens.
                try {
                    Preferences.setCurrentJob(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sendToMainMenuActivity();
            }
        } else if (status.equals(Constants.Response.ERROR)) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Reached from OK on the pharmacist dialog; opens the incident-report tabs in signature mode.
     */
    public void sendToSignScreen() {
        Intent intentDeliverJob = new Intent(this, IncidentReportTabActivity.class);
        intentDeliverJob.putExtra(Constants.SCREEN_NAME, Constants.OBTAIN_SIGN_JOB);
        startActivity(intentDeliverJob);
    }

    /**
     * Reached when the delivered job has no pharmacist on duty; opens the incident-report tabs in
     * delivery mode.
     */
    public void sendToDeliveryScreen() {
        Intent intentDeliverJob = new Intent(this, IncidentReportTabActivity.class);
        intentDeliverJob.putExtra(Constants.SCREEN_NAME, Constants.DELIVER_JOB);
        startActivity(intentDeliverJob);
    }


    /*
     * Get Current location from GPS Tracker
     * */
    public void getCurrentLocation() {
        // All three conditions must hold before the map loads. The location is read once to test
        // for null and again to store it.
        if (jobDetailBean != null && MCCApplication.getApp().getGpsTracker().canGetLocation() && MCCApplication.getApp().getGpsTracker().getLocation() != null) {
            myLocation = MCCApplication.getApp().getGpsTracker().getLocation();
            setMap();
        }
    }

    /*
     * Set address on map
     * */
    private void setMap() {

        String sourceLatLong = "";
        if (myLocation != null) {
            // For example, a fix at -33.86, 151.2 gives saddr "-33.86,151.2". A null location
            // leaves saddr empty.
            sourceLatLong = myLocation.getLatitude() + "," + myLocation.getLongitude();
        }
        // The destination is splitAdd of the to-address plus ", " and the suburb, URI-encoded so
        // that spaces and commas survive the query string.
        String destination = AppUtil.splitAdd(jobDetailBean.getToAddress()) + ", " + jobDetailBean.getToSuburb();
        mapWeb.loadUrl("http://maps.google.com/maps?saddr=" + sourceLatLong + "&daddr=" + Uri.encode(destination));
        // From here on, page start and finish events on this WebView show and hide the progress
        // bar.
        mapWeb.setWebViewClient(new MyWebViewClient());
    }

    /*
     * dynamic loading of map URL
     * */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Redirects and tapped links load in this same WebView; returning true marks the URL
            // as handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar and fills it to 100 when a page finishes.
            mapProgressBar.setVisibility(View.GONE);
            mapProgressBar.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the bar and resets it to 0 when a page starts.
            mapProgressBar.setVisibility(View.VISIBLE);
            mapProgressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }
    }


    /*
     * Pharmacists Dialog box
     * */
    public void pharmaDialog() {
        // The false flag sends its buttons down the non-redelivery branches: OK opens the
        // signature screen and cancel opens the redelivery dialog.
        TwoOptionDialog twoOptionDialog = new TwoOptionDialog(this, jobDetailBean.getPharmacistOnDuty(), this, false);
        twoOptionDialog.displayDialog();
    }

    /*
     * Redelivery Dialog box
     * */
    public void redeliveryDialog() {
        // The true flag makes OK send the redelivery command and cancel reopen the pharmacist
        // dialog, so the two dialogs alternate until OK is chosen on one of them.
        TwoOptionDialog twoOptionDialog = new TwoOptionDialog(this,
                getString(R.string.str_redelivery), this, true);
        twoOptionDialog.displayDialog();
    }

    @Override
    public void okClick(boolean isAnyOtherDialog) {
        // The flag tells the two dialogs apart: true comes from the redelivery dialog and false
        // from the pharmacist dialog.
        if (isAnyOtherDialog) {
            if (AppUtil.isInternetConnection()) {
                MCCApplication.getApp().showProgressDialog(this, "Loading...");
                String commandStr = "";
                if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {
                    Location location = MCCApplication.getApp().getGpsTracker().getLocation();
                    if (location != null) {
                        // The redelivery command is tagged with the stored current job number
                        // rather than the bean's line number. The position text follows the same
                        // "lat;lng" or ";" rule as the deliver command.
                        commandStr = Communication.commandStringForJob(AppUtil.socketCounter++,
                                Constants.CMD_JOB_REDELIVERY, currentJob.getCurrentJobNumber(), location.getLatitude() + ";" + location.getLongitude());
                    } else {
                        commandStr = Communication.commandStringForJob(AppUtil.socketCounter++,
                                Constants.CMD_JOB_REDELIVERY, currentJob.getCurrentJobNumber(), ";");
                    }
                } else {
                    commandStr = Communication.commandStringForJob(AppUtil.socketCounter++,
                            Constants.CMD_JOB_REDELIVERY, currentJob.getCurrentJobNumber(), ";");
                }
                // The reply arrives in onGetResponse's non-deliver branch, which completes the job
                // and returns to the main menu.
                new Thread(new SocketRunnable(commandStr, this)).start();
            } else {
                Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
        } else {
            sendToSignScreen();
        }

    }

    @Override
    public void cancelClick(boolean isAnyOtherDialog) {
        // Cancel on either dialog opens the other one.
        if (isAnyOtherDialog) {
            pharmaDialog();
        } else {
            redeliveryDialog();
        }
    }

    /**
     * Sets the map progress bar directly; the page callbacks use 0 at start and 100 at finish.
     */
    public void setValue(int progress) {
        mapProgressBar.setProgress(progress);
    }
}
