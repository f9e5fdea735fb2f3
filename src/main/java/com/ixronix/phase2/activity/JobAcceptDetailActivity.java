/*
 * Shows the driver's accepted current job: a header with the job number, the driver instructions,
 * and a web map with directions from the device's GPS position to the pickup address. It also has
 * shortcuts to the options, call and profile screens. Each onResume reloads the current job from
 * Preferences and its details from DBHelper. The click handlers, the map and the refresh receiver
 * all rely on those loaded details. Tapping parcel pickup sends a pick-up command through
 * SocketRunnable on a new thread. onGetResponse then handles the result: it marks the job picked
 * up, clears the current job and returns to the main menu, with UI feedback posted through a
 * Handler. onStart must run before onResume, because it creates the filter and receiver that
 * onResume registers.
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

public class JobAcceptDetailActivity extends BaseActivity implements View.OnClickListener, SocketResponse {

    private static final String TAG = JobAcceptDetailActivity.class.getSimpleName() ;

    private TextView txtEditJobDetail, txtParcelPickup, txtJobType, txtJobDetail, txtInstructions;
    private WebView mapWeb;
    private ProgressBar mapProgressBar;
    private LinearLayout llQuery, llPdm, llMessages, llCall;
    private ImageView imgCall, imgMail, imgProfile, imgHeader, imgProfileMenu;
    private RefreshViewReceiver receiverUpdateReceiver;
    private IntentFilter mStatusIntent;
    private ImageView imgClose;
    /**
     * Stays null until onResume finds a stored current job.
     */
    private CurrentJob currentJob = null;
    /**
     * Set by getCurrentLocation and used by setMap as the start point of the route.
     */
    private Location myLocation;
    private Location pickupLocation;
    private DBHelper dbHelper;
    /**
     * Loaded in onResume from the current job number. The header, instructions, map, pickup
     * command and cancel message all read it.
     */
    private JobDetailBean jobDetailBean;
    private ApplicationHeader applicationHeader;
    /**
     * New-job dialogs opened by the receiver, kept so that a SEND_TO_MAIN result can dismiss the
     * ones still showing.
     */
    private ArrayList<JobDialog> alDialogs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_accept_map);
        alDialogs = new ArrayList<>();
        dbHelper = new DBHelper(this);
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);
        initViews();

        // Fades the text on touch-down and restores it on release. Returning false lets the click
        // listener still receive the tap.
        txtEditJobDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtEditJobDetail.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    // ACTION_CANCEL falls through to ACTION_UP, so an aborted gesture also
                    // restores the alpha.
                    case MotionEvent.ACTION_CANCEL:

                    case MotionEvent.ACTION_UP:
                        txtEditJobDetail.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });

        txtParcelPickup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtParcelPickup.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_CANCEL:

                    case MotionEvent.ACTION_UP:
                        txtParcelPickup.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
    }

    /**
     * init all views
     */
    private void initViews() {
        txtEditJobDetail = (TextView) findViewById(R.id.txtEditJobDetail);
        txtParcelPickup = (TextView) findViewById(R.id.txtParcelPickup);
        mapWeb = (WebView) findViewById(R.id.map);
        // A plain WebViewClient keeps page loads inside the WebView until setMap installs
        // MyWebViewClient. JavaScript is enabled so the map page can run.
        mapWeb.setWebViewClient(new WebViewClient());
        mapWeb.getSettings().setJavaScriptEnabled(true);
        txtInstructions = (TextView) findViewById(R.id.txtInstructions);
        llQuery = (LinearLayout) findViewById(R.id.llQuery);
        llPdm = (LinearLayout) findViewById(R.id.llPdm);
        llMessages = (LinearLayout) findViewById(R.id.llMessages);
        llCall = (LinearLayout) findViewById(R.id.llCall);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        imgProfileMenu = (ImageView) findViewById(R.id.imgProfileMenu);
        mapProgressBar = (ProgressBar)findViewById(R.id.mapProgressBar);
        // Hidden until MyWebViewClient reports that a page load has started.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);

        try {
            // The current job is re-read on every resume, so a change made while the screen was
            // away is picked up. Any exception is printed, and the previously loaded values are
            // kept.
            if (Preferences.getCurrentJob() != null) {
                currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Produces a title such as the "accepted" string followed by " Job #123", with the black
        // logo and an info icon.
        applicationHeader.setLogoWithExtraIconSettings(getString(R.string.accepted) +" Job #" + jobDetailBean.getLineNumber(), R.color.black, R.drawable.ic_logo_small_black, R.drawable.ic_info_transparent, 0);

        txtInstructions.setText(jobDetailBean.getDriverInstruction());

        // The map loads only if the GPS tracker can currently supply a location.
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    /**
     * DataRefreshReceiverInterface used to receive refresh results and perform task accordingly
     */
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {

        @Override
        public void onReceiveResult(String result) {
            // Uses the same comma-separated format as elsewhere: the second field is the new job
            // number, which is looked up in the database.
            if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = result.split(",");
                JobDetailBean newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);
                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb();
                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() + "\n\nInstructions: " + newJobDetail.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(JobAcceptDetailActivity.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                alDialogs.add(jobDialog);
            } else if (result.startsWith(Constants.SEND_TO_MAIN)) {
                if (alDialogs.size() > 0) {
                    for(JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenuActivity();
            } else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
                logoffDoneTask();
            } else if (result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                // The message uses the line number of the job loaded on the last resume.
                CancelJobDialog cancelJobDialog = new CancelJobDialog(JobAcceptDetailActivity.this,
                        "Your current job #"+ jobDetailBean.getLineNumber()+" is cancel.", new CancelJobClick() {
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
                // The cancel_job string resource is a format pattern; the job number from the
                // second field fills its placeholder.
                String msg = String.format(getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(JobAcceptDetailActivity.this, msg);
                displayDialog.displayDialog();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtEditJobDetail:
                // Opens the incident report tabs, with EDIT_JOB as the screen name.
                Intent intent = new Intent(this, IncidentReportTabActivity.class);
                intent.putExtra(Constants.SCREEN_NAME, Constants.EDIT_JOB);
                startActivity(intent);
                break;

            case R.id.txtParcelPickup:
                // A job that is not yet PICKEDUP gets a pick-up command sent. A job already picked
                // up just clears the stored current job and goes back to the main menu.
                if (!jobDetailBean.getJobStatus().equalsIgnoreCase(Constants.JobStatus.PICKEDUP.toString())) {
                    if (AppUtil.isInternetConnection()) {
                        // The progress dialog stays up until onGetResponse posts message 0 to the
                        // handler.
                        MCCApplication.getApp().showProgressDialog(JobAcceptDetailActivity.this, "Loading...");
                        String commandStr;
                        if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {
                            Location location = MCCApplication.getApp().getGpsTracker().getLocation();
                            if (location != null) {
                                // Sends the position as "lat;lon", for example -33.86 and 151.2
                                // give "-33.86;151.2". Without a fix, ";" keeps the same two-part
                                // shape with empty values. The post-increment gives each command
                                // the next value of the shared socket counter.
                                commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_PICK_UP, jobDetailBean.getLineNumber(), location.getLatitude() + ";" + location.getLongitude());
                            } else {
                                commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_PICK_UP, jobDetailBean.getLineNumber(), ";");
                            }
                        } else {
                            commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_PICK_UP, jobDetailBean.getLineNumber(), ";");
                        }
                        // The socket work runs on a new thread; this activity receives the outcome
                        // through onGetResponse.
                        new Thread(new SocketRunnable(commandStr, this)).start();
                    } else {
                        Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any IOException is printed, and the main menu still opens afterwards.
                    try {
                        Preferences.setCurrentJob(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sendToMainMenuActivity();
                }
                break;

            case R.id.llPdm:
                // This entry and the next two open OptionsScreen, differing only in the tab name
                // passed as SCREEN_NAME.
                Intent intentPdm = new Intent(this, OptionsScreen.class);
                intentPdm.putExtra(Constants.SCREEN_NAME, Constants.TAB_PDM);
                startActivity(intentPdm);
                break;

            case R.id.llQuery:
                Intent intentQuery = new Intent(this, OptionsScreen.class);
                intentQuery.putExtra(Constants.SCREEN_NAME, Constants.TAB_QUERY);
                startActivity(intentQuery);
                break;

            case R.id.llMessages:
                Intent intentMail = new Intent(this, OptionsScreen.class);
                intentMail.putExtra(Constants.SCREEN_NAME, Constants.TAB_EMAIL);
                startActivity(intentMail);
                break;

            case R.id.llCall:
                Intent intentCall = new Intent(this, CallActivity.class);
                startActivity(intentCall);
                break;

            case R.id.imgHeader:
                sendToMainMenuActivity();
                break;

            case R.id.imgProfile:
                Intent intentProfile = new Intent(this, ProfileActivity.class);
                startActivity(intentProfile);
                break;
            case R.id.imgProfileMenu:
                // The instructions dialog appears only when there are non-empty driver
                // instructions.
                if (!TextUtils.isEmpty(jobDetailBean.getDriverInstruction())) {
                    DisplayDialog displayDialog = new DisplayDialog(this, "" + jobDetailBean.getDriverInstruction());
                    displayDialog.displayDialog();
                }
        }
    }

    /**
     * The handler is created when the activity is constructed, so its messages run on the main
     * looper. Message 0 hides the progress dialog, and message 1 shows the socket error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(JobAcceptDetailActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // Hides the progress dialog first, whatever the outcome.
        handler.sendEmptyMessage(0);
        // Both SUCCESS and FAIL are handled the same way: the job is marked PICKEDUP, the current
        // job is cleared and the main menu opens. Only ERROR keeps the user here and shows a
        // toast.
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            dbHelper.updateJobStatus(jobDetailBean.getLineNumber(), String.valueOf(Constants.JobStatus.PICKEDUP));
            try {
                Preferences.setCurrentJob(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when clearing the current job throws, because the exception is caught just
            // above.
            sendToMainMenuActivity();
        } else if (status.equals(Constants.Response.ERROR)) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Needs both GPS availability and a non-null location; otherwise myLocation and the map are
     * left unchanged.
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
        String startAddress = "";
        // The start point is written as "lat,lon", for example "-33.86,151.2", or left empty when
        // there is no location.
        if (myLocation != null) {
            startAddress = myLocation.getLatitude() + "," + myLocation.getLongitude();
        }

        // The destination is the pickup address after AppUtil.splitAdd plus the suburb,
        // URI-encoded when placed in the query.
        String endAddress = AppUtil.splitAdd(jobDetailBean.getFromAddress()) + ", " + jobDetailBean.getFromSuburb();
        mapWeb.loadUrl("http://maps.google.com/maps?saddr=" + startAddress + "&daddr=" + Uri.encode(endAddress));
        // Replaces the plain client, so page start and finish now drive the progress bar and
        // followed links stay in this WebView.
        mapWeb.setWebViewClient(new MyWebViewClient());
    }

    public void setValue(int progress) {
        this.mapProgressBar.setProgress(progress);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar and sets it to 100 when the page finishes loading.
            mapProgressBar.setVisibility(View.GONE);
            setValue(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the bar from 0 at the start of each page load.
            mapProgressBar.setVisibility(View.VISIBLE);
            setValue(0);
            super.onPageStarted(view, url, favicon);
        }
    }
}
