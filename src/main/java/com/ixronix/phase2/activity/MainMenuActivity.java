package com.ixronix.phase2.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.CancelJobClick;
import com.ixronix.phase2.callbackInterfaces.DataRefreshReceiverInterface;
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
import com.ixronix.phase2.utils.Communication;
import com.ixronix.phase2.view.ArcProgress;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen with all other options to do
 */
public class MainMenuActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainMenuActivity.class.getSimpleName();
    private ApplicationHeader applicationHeader;

    private LinearLayout llMessages, llCall, llJobDetails, llQuery, llPdm, llAmenities, llReport;
    private RelativeLayout llLocation;
    private ImageView imgProfile;
    private DBHelper dbHelper;
    private TextView txtPickUp, txtJobPickupAddress, txtJobCounter, txtMailCount, txtShowJobs;
    private ArcProgress progressStandardService, progressVipService, progressRedHotService, progressPOTService;
    private IntentFilter mStatusIntent;
    private RefreshViewReceiver receiverUpdateReceiver;
    private ArrayList<JobDialog> alDialogs;
    private JobDetailBean jobDetailBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        alDialogs = new ArrayList<>();
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);
        applicationHeader.setLogoImageSettings(getString(R.string.mail_call), R.color.black, R.drawable.ic_logo_small_black, Color.WHITE);
        dbHelper = new DBHelper(this);
        initView();

        llPdm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llPdm.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        llPdm.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view's click listener still
                // fires after the alpha dim on press and its restore on release or cancel.
                return false;
            }
        });
        llQuery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llQuery.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        llQuery.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
        llMessages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llMessages.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        llMessages.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
        llCall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llCall.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        llCall.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
        llAmenities.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llAmenities.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        llAmenities.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
        
        llReport.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llReport.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        llReport.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });


    }

    private void initView() {
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        txtPickUp = (TextView) findViewById(R.id.txtPickUp);
        llMessages = (LinearLayout) findViewById(R.id.llMessages);
        llCall = (LinearLayout) findViewById(R.id.llCall);
        llReport = (LinearLayout) findViewById(R.id.llReport);
        llJobDetails = (LinearLayout) findViewById(R.id.layJobDetail);
        llQuery = (LinearLayout) findViewById(R.id.llQuery);
        llPdm = (LinearLayout) findViewById(R.id.llPdm);
        llLocation = (RelativeLayout) findViewById(R.id.llLocation);
        llAmenities = (LinearLayout) findViewById(R.id.llAmenities);
        txtJobPickupAddress = (TextView) findViewById(R.id.txtJobPickupAddress);
        progressStandardService = (ArcProgress) findViewById(R.id.progressStandardService);
        progressVipService = (ArcProgress) findViewById(R.id.progressVipService);
        progressRedHotService = (ArcProgress) findViewById(R.id.progressRedHotService);
        progressPOTService = (ArcProgress) findViewById(R.id.progressPOTService);
        txtJobCounter = (TextView) findViewById(R.id.txtJobCounter);
        txtMailCount = (TextView) findViewById(R.id.txtMailCount);
        txtShowJobs = (TextView) findViewById(R.id.txtShowJobs);
        imgProfile.setOnClickListener(this);
        llMessages.setOnClickListener(this);
        llCall.setOnClickListener(this);
        llJobDetails.setOnClickListener(this);
        llReport.setOnClickListener(this);
        llQuery.setOnClickListener(this);
        llPdm.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        llAmenities.setOnClickListener(this);
        txtShowJobs.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts are only handled while the screen is in the foreground. Refreshing right
        // after registering picks up any job or mail changes missed while paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);
        updateUi();
        updateMessage();
        // Set back to true on every return to this screen. The Amenities tile clears it just
        // before handing off to the browser.
        MCCApplication.sholdSendCommand = true;
    }


    /**
     * Get current and all jobs from local db and display them on home screen.
     * Job may be of type Pickup or Delivery.
     * Display number of jobs of each service type.
     */
    private void updateUi() {
        // jobDetailBean is cleared first and reloaded only when a current job is stored, so a
        // cancelled or finished job no longer opens the location and query screens.
        CurrentJob currentJob = null;
        jobDetailBean = null;
        try {
            if (Preferences.getCurrentJob() != null) {
                currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<JobDetailBean> getAllJobs = dbHelper.getAllJobDetailBeans();
        int standSer = 0;
        int vipSer = 0;
        int redHotSer = 0;
        int potSer = 0;
        if (getAllJobs.size() > 0) {
            // This loop variable shadows the field, so counting never replaces the current-job
            // bean.
            for (JobDetailBean jobDetailBean : getAllJobs) {
                // Service types are matched case-insensitively. A type matching none of S, V, R or
                // P is counted nowhere and left out of the total. For example 2 S, 1 V and 1
                // unknown gives a total of 3.
                if (jobDetailBean.getServiceType().equalsIgnoreCase(Constants.JOB_TYPE.S.toString())) {
                    standSer++;
                } else if (jobDetailBean.getServiceType().equalsIgnoreCase(Constants.JOB_TYPE.V.toString())) {
                    vipSer++;
                } else if (jobDetailBean.getServiceType().equalsIgnoreCase(Constants.JOB_TYPE.R.toString())) {
                    redHotSer++;
                } else if (jobDetailBean.getServiceType().equalsIgnoreCase(Constants.JOB_TYPE.P.toString())) {
                    potSer++;
                }
            }
        }
        progressStandardService.setProgress(standSer);
        progressVipService.setProgress(vipSer);
        progressRedHotService.setProgress(redHotSer);
        progressPOTService.setProgress(potSer);

        int total = standSer + vipSer + redHotSer + potSer;
        if (total > 0) {
            txtJobCounter.setVisibility(View.VISIBLE);
            // The int is concatenated to a String because setText(int) would treat it as a string
            // resource id.
            txtJobCounter.setText("" + total);
            txtShowJobs.setVisibility(View.VISIBLE);
        } else {
            txtJobCounter.setVisibility(View.GONE);
            txtShowJobs.setVisibility(View.GONE);
        }

        // The header shows a job only when the bean has a line number and a current job number is
        // stored. Otherwise both text fields fall back to "no job available" and an empty address.
        if (jobDetailBean != null && !TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
            if (currentJob != null && !TextUtils.isEmpty(currentJob.getCurrentJobNumber())) {

                // A pickup shows the from-address, a delivery the to-address. The matching suburb
                // is also saved as the current suburb. Any other job type leaves the previous
                // header text unchanged.
                if (currentJob.getCurrentJobType().equalsIgnoreCase(Constants.CURRENT_JOB_STATUS.PICKUP.toString())) {
                    txtPickUp.setText(Constants.CURRENT_JOB_STATUS.PICKUP.toString() + " #" + jobDetailBean.getLineNumber());
                    txtJobPickupAddress.setText(jobDetailBean.getFromAddress() + ", " + jobDetailBean.getFromSuburb());
                    Preferences.setCurrentSuburb(jobDetailBean.getFromSuburb());
                } else if (currentJob.getCurrentJobType().equalsIgnoreCase(Constants.CURRENT_JOB_STATUS.DELIVERY.toString())) {
                    txtPickUp.setText(Constants.CURRENT_JOB_STATUS.DELIVERY.toString() + " #" + jobDetailBean.getLineNumber());
                    txtJobPickupAddress.setText(jobDetailBean.getToAddress() + ", " + jobDetailBean.getToSuburb());
                    Preferences.setCurrentSuburb(jobDetailBean.getToSuburb());
                }

                // This runs after the count-based visibility above, so a current job of type P
                // hides the job list link even when other jobs exist.
                if (jobDetailBean.getServiceType().equalsIgnoreCase(Constants.JOB_TYPE.P.toString())) {
                    txtShowJobs.setVisibility(View.GONE);
                } else {
                    txtShowJobs.setVisibility(View.VISIBLE);
                }
            } else {
                txtPickUp.setText(getString(R.string.no_job_available));
                txtJobPickupAddress.setText("");
            }
        } else {
            txtPickUp.setText(getString(R.string.no_job_available));
            txtJobPickupAddress.setText("");
        }

    }
    
    private void updateMessage() {
        int mailCount = dbHelper.getUnreadMailCount();
        // The unread badge is hidden at zero rather than showing "0".
        if (mailCount > 0) {
            txtMailCount.setVisibility(View.VISIBLE);
            txtMailCount.setText("" + mailCount);
        } else {
            txtMailCount.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtShowJobs:
                Intent showJob = new Intent(this, JobDetailActivity.class);
                startActivity(showJob);
                break;
            case R.id.llLocation:
                // Opening the job location needs a loaded current-job bean with a line number;
                // without one only a toast is shown.
                if (jobDetailBean != null && !TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
                    Intent intentLoc = new Intent(this, JobDetailDisplayActivity.class);
                    startActivity(intentLoc);
                } else {
                    Toast.makeText(this, getString(R.string.no_job_available), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.llPdm:
                Intent intentPdm = new Intent(this, OptionsScreen.class);
                intentPdm.putExtra(Constants.SCREEN_NAME, Constants.TAB_PDM);
                startActivity(intentPdm);
                break;
            case R.id.llQuery:
                // A query is only offered while a current job with a line number is loaded.
                if (jobDetailBean != null && !TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
                    Intent intentQuery = new Intent(this, OptionsScreen.class);
                    intentQuery.putExtra(Constants.SCREEN_NAME, Constants.TAB_QUERY);
                    startActivity(intentQuery);
                } else {
                    Toast.makeText(this, getString(R.string.can_not_send_query), Toast.LENGTH_LONG).show();
                }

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
            case R.id.llAmenities:

                // Cleared before leaving for an external app; onResume restores it when the user
                // comes back.
                MCCApplication.sholdSendCommand = false;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_AMENITIES));
                startActivity(browserIntent);
                break;
            case R.id.llReport:
                Intent incidentReport = new Intent(this, IncidentReportTabActivity.class);
                incidentReport.putExtra(Constants.SCREEN_NAME, Constants.INCIDENT);
                startActivity(incidentReport);
                break;


            case R.id.imgProfile:
                Intent intentProfile = new Intent(this, ProfileActivity.class);
                startActivity(intentProfile);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The location alarm, handshake service and socket are torn down before super finishes the
        // activity, so backing out of the main menu ends the background connection.
        AppUtil.cancelSendLocationDataAlarm(this);
        stopService(new Intent(this, HandShakeService.class));
        Communication.disconnectSocket();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The filter and receiver are rebuilt on every start, before onResume registers them.
        // Registering in onResume relies on this having run first, or a null receiver would be
        // passed.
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
        // onPause has normally unregistered this receiver already, so this second call usually
        // finds nothing to remove.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {

        @Override
        public void onReceiveResult(String result) {
            // The payload is expected as "<status>,<job number>". resArr[1] needs the comma, and
            // the job must already be in the local database, or newJobDetail is null.
            if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = result.split(",");
                JobDetailBean newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);
                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n"
                        + newJobDetail.getFromAddress() + "\n"
                        + newJobDetail.getFromSuburb();
                // The instructions line is added only when the driver instruction is non-null and
                // not blank after trimming.
                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n"
                            + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() + "\n"
                            + "\nInstructions: " + newJobDetail.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(MainMenuActivity.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                // Each new-job dialog is kept so a later "sendToMain" can dismiss every one still
                // on screen.
                alDialogs.add(jobDialog);
                updateUi();

            } else if (result.startsWith(Constants.SEND_TO_MAIN)) {

                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }

                updateUi();
            } else if (result.startsWith(Constants.RESPONSE_STATUS.MESSAGE.toString())) {
                updateMessage();
            } else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
                logoffDoneTask();
            } else if (result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                // This builds the message from the jobDetailBean field, so a current job must have
                // been loaded by an earlier updateUi.
                CancelJobDialog cancelJobDialog = new CancelJobDialog(MainMenuActivity.this, "Your current job #" + jobDetailBean.getLineNumber() + " is cancel.", new CancelJobClick() {
                    @Override
                    public void cancelJobClick() {
                        try {
                            // Clearing the stored current job makes the following updateUi show
                            // "no job available".
                            Preferences.setCurrentJob(null);
                            updateUi();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                cancelJobDialog.displayDialog();
            } else if (result.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {
                // The cancelled job number is taken from the second comma-separated field and
                // inserted into the cancel_job format string.
                String[] resArr = result.split(",");
                String msg = String.format(getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(MainMenuActivity.this, msg);
                displayDialog.displayDialog();
                updateUi();
            }

        }
    };


}
