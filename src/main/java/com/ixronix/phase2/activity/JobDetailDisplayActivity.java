/*
 * Shows the current job's details and lets the driver accept it or open the PDM, query, call, map
 * and main-menu screens. Each resume reads the current job from Preferences, loads its record from
 * the local database, and fills the views. Accepting sends a command string over a socket on a new
 * thread. The SocketResponse callback then marks the job accepted and moves on to the pickup or
 * delivery screen. A local broadcast receiver is built in onStart and registered in onResume; the
 * string it delivers raises new-job or cancellation dialogs, logs off, or returns to the main
 * menu.
 */
package com.ixronix.phase2.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixronix.phase2.utils.LocationAddress;

import java.io.IOException;
import java.util.ArrayList;

/**
 * First screen of the job detail display which will be show when driver get the new job to take action
 */
public class JobDetailDisplayActivity extends BaseActivity implements View.OnClickListener, SocketResponse {

    //region - ref fields
    private static final String TAG = JobDetailDisplayActivity.class.getSimpleName();
    private TextView txtJobMyAddress, txtJobPickupAddress, txtJobDeliveryAddress, txtJobTypeVehicle, txtWeight, txtQty,
            txtTime, txtPickUpCompany, txtPickupContact, txtDeliveryCompany, txtDeiliveryContact,
            txtInstructions, txtServiceType;
    private LinearLayout llAccept, llPdm, llCall, llQuery;
    private ImageView imgHeader, imgProfileMenu;
    /**
     * Loaded in onResume for the current job number; updateUi, the accept click and the cancel
     * message all read it, so it must be loaded before they run.
     */
    private JobDetailBean jobDetailBean;
    /**
     * Read from Preferences in onResume; sendToNextScreen uses its job type to choose between the
     * two follow-up screens.
     */
    private CurrentJob currentJob = null;
    private DBHelper dbHelper;
    private ApplicationHeader applicationHeader;
    /**
     * The filter and receiver are created in onStart, which Android runs before onResume, so they
     * exist when onResume registers them.
     */
    private IntentFilter mStatusIntent;
    private RefreshViewReceiver receiverUpdateReceiver;
    /**
     * Keeps every new-job dialog opened by the receiver, so a later SEND_TO_MAIN message can
     * dismiss those still showing before the screen changes.
     */
    private ArrayList<JobDialog> alDialogs;
    //endregion

    //region activity life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_job_detail_display);
        alDialogs = new ArrayList<>();
        dbHelper = new DBHelper(this);
        // Views are bound before getCurrentLocation because the geocoder callback writes into
        // txtJobMyAddress.
        initViews();
        getCurrentLocation();
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);

    }
    //endregion

    //region initialization

    // initialize views
    private void initViews() {
        txtJobMyAddress = (TextView) findViewById(R.id.txtJobMyAddress);
        txtJobPickupAddress = (TextView) findViewById(R.id.txtJobPickupAddress);
        txtJobDeliveryAddress = (TextView) findViewById(R.id.txtJobDeliveryAddress);
        txtJobTypeVehicle = (TextView) findViewById(R.id.txtJobTypeVehicle);
        txtWeight = (TextView) findViewById(R.id.txtWeight);
        txtQty = (TextView) findViewById(R.id.txtQty);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtPickUpCompany = (TextView) findViewById(R.id.txtPickUpCompany);
        txtPickupContact = (TextView) findViewById(R.id.txtPickupContact);
        txtDeliveryCompany = (TextView) findViewById(R.id.txtDeliveryCompany);
        txtDeiliveryContact = (TextView) findViewById(R.id.txtDeiliveryContact);
        txtInstructions = (TextView) findViewById(R.id.txtInstructions);
        llQuery = (LinearLayout) findViewById(R.id.llQuery);
        llPdm = (LinearLayout) findViewById(R.id.llPdm);
        llAccept = (LinearLayout) findViewById(R.id.llAccept);
        // The accept button is shown and the messages section is hidden, whatever the layout
        // declares.
        llAccept.setVisibility(View.VISIBLE);
        LinearLayout llMessage = (LinearLayout) findViewById(R.id.llMessages);
        llMessage.setVisibility(View.GONE);
        llCall = (LinearLayout) findViewById(R.id.llCall);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        imgProfileMenu = (ImageView) findViewById(R.id.imgProfileMenu);
        txtServiceType = (TextView) findViewById(R.id.txtServiceType);
        imgHeader.setOnClickListener(this);
        imgProfileMenu.setOnClickListener(this);
        llAccept.setOnClickListener(this);
        llCall.setOnClickListener(this);
        llQuery.setOnClickListener(this);
        llPdm.setOnClickListener(this);

    }
    //endregion

    // region life cycle and update job list receiver
    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister calls in onPause and onStop, so refresh
        // broadcasts reach this screen only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);
        try {
            currentJob = Preferences.getCurrentJob();
            // The job record is fetched by the current job number; any exception is printed and
            // not rethrown, so updateUi still runs afterwards.
            jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateUi();

    }

    //update the UI with the new data for refresh
    public void updateUi() {
        // The header title is the job_detail string followed by " #" and the job's line number,
        // for example "Job Detail #42" if the string were "Job Detail".
        applicationHeader.setLogoWithExtraIconSettings(getString(R.string.job_detail) + " #" + jobDetailBean.getLineNumber(),
                R.color.black, R.drawable.ic_logo_small_black, R.drawable.ic_map, 0);
        txtJobPickupAddress.setText(jobDetailBean.getFromAddress() + ", " + jobDetailBean.getFromSuburb());
        txtJobDeliveryAddress.setText(jobDetailBean.getToAddress() + ", " + jobDetailBean.getToSuburb());
        txtJobTypeVehicle.setText(jobDetailBean.getVehicleType());
        txtTime.setText(formatTime(jobDetailBean.getReadyTime()));
        txtPickupContact.setText(jobDetailBean.getFromContact());
        txtPickUpCompany.setText(jobDetailBean.getFromCompany());
        txtDeiliveryContact.setText(jobDetailBean.getToContact());
        txtDeliveryCompany.setText(jobDetailBean.getToCompany());
        // The weight is shown with "Kg" appended, so a value of 12 reads "12Kg".
        txtWeight.setText(jobDetailBean.getWeight() + "Kg");
        txtQty.setText(jobDetailBean.getQuantity());
        txtInstructions.setText(jobDetailBean.getDriverInstruction());
        String serviceType = jobDetailBean.getServiceType();
        txtServiceType.setText(serviceType);
        // The service type letter is matched without regard to case, so "s" and "S" both get the
        // purple circle; any letter other than S, V, R or P keeps the background the view already
        // had.
        if (serviceType.equalsIgnoreCase("S")) {
            txtServiceType.setBackgroundResource(R.drawable.circle_purple);
        } else if (serviceType.equalsIgnoreCase("V")) {
            txtServiceType.setBackgroundResource(R.drawable.circle_sand);
        } else if (serviceType.equalsIgnoreCase("R")) {
            txtServiceType.setBackgroundResource(R.drawable.circle_red);
        } else if (serviceType.equalsIgnoreCase("P")) {
            txtServiceType.setBackgroundResource(R.drawable.circle_pot);
        }
    }

    // format to time
    public String formatTime(String time) {
        // Expects at least four characters with hours then minutes, e.g. "1430" gives "14:30 pm"
        // and "0930" gives "09:30 am". The hour is shown as given; only the suffix depends on it
        // being 12 or above. Shorter input throws StringIndexOutOfBoundsException, and non-digit
        // hours throw NumberFormatException.
        String hr = time.substring(0, 2);
        String min = time.substring(2, 4);
        if (Integer.parseInt(hr) >= 12)
            return hr + ":" + min + " pm";
        else
            return hr + ":" + min + " am";
    }

    // create receiver for refresh UI
    @Override
    protected void onStart() {
        super.onStart();
        // A new filter and receiver are built on each start, and both wrap the receiverUpdateItem
        // callback defined below.
        mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);
    }

    // Un-register receiver for refresh UI
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    // Un-register receiver for refresh UI
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
    }

    // initiate the receiver callback interface to get the data from background
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {
        @Override
        public void onReceiveResult(String dataRefresh) {
            // Handles a message such as "<JOBADDED value>,<job number>": the second comma field is
            // the job number used to load the new job from the database.
            if (dataRefresh.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = dataRefresh.split(",");
                JobDetailBean newJobBean = dbHelper.getCurrentJobDetailBean(resArr[1]);
                String msg = "You received a new Job " + newJobBean.getLineNumber() + "\n\n" + newJobBean.getFromAddress() + "\n" + newJobBean.getFromSuburb();
                // The instructions are added to the dialog text only when they are non-null and
                // not blank after trimming.
                if (newJobBean.getDriverInstruction() != null && !newJobBean.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobBean.getLineNumber() + "\n\n" + newJobBean.getFromAddress() + "\n" + newJobBean.getFromSuburb() + "\n\nInstructions: " + newJobBean.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(JobDetailDisplayActivity.this, msg, newJobBean.getLineNumber());
                jobDialog.show();
                // The dialog is tracked so that the SEND_TO_MAIN branch can close it.
                alDialogs.add(jobDialog);

            } else if (dataRefresh.startsWith(Constants.SEND_TO_MAIN)) {
                // Only dialogs that are still showing are dismissed before navigating to the main
                // menu.
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenuActivity();
            } else if (dataRefresh.equalsIgnoreCase(Constants.LOG_OUT)) {
                logoffDoneTask();
            } else if (dataRefresh.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {

                // The message uses the line number of the job this screen displays. Only when the
                // driver taps the dialog does the code clear the stored current job and go to the
                // main menu.
                final CancelJobDialog cancelJobDialog = new CancelJobDialog(JobDetailDisplayActivity.this, "Your current job #" + jobDetailBean.getLineNumber() + " is cancel.", new CancelJobClick() {
                    @Override
                    public void cancelJobClick() {
                        try {
                            // setCurrentJob can throw IOException; if it does, the trace is
                            // printed and the main-menu step is skipped.
                            Preferences.setCurrentJob(null);
                            sendToMainMenuActivity();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                cancelJobDialog.displayDialog();
            } else if (dataRefresh.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {
                // The second comma-separated field is the job number, which is inserted into the
                // cancel_job format string and shown in a plain dialog.
                String[] resArr = dataRefresh.split(",");
                String msg = String.format(getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(JobDetailDisplayActivity.this, msg);
                displayDialog.displayDialog();
            }

        }
    };
    //endregion

    // region handler
    private Handler handler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(JobDetailDisplayActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    //endregion

    //region on click
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llPdm:
                Intent intentPdm = new Intent(JobDetailDisplayActivity.this, OptionsScreen.class);
                intentPdm.putExtra(Constants.SCREEN_NAME, Constants.TAB_PDM);
                startActivity(intentPdm);
                break;
            case R.id.llQuery:
                Intent intentQuery = new Intent(JobDetailDisplayActivity.this, OptionsScreen.class);
                intentQuery.putExtra(Constants.SCREEN_NAME, Constants.TAB_QUERY);
                startActivity(intentQuery);
                break;
            case R.id.llCall:
                Intent intentCall = new Intent(JobDetailDisplayActivity.this, CallActivity.class);
                startActivity(intentCall);
                break;

            case R.id.llAccept:
                // A command is sent only when the job's status is NONE; any other status skips the
                // network step and goes straight to the next screen.
                if (jobDetailBean.getJobStatus().equalsIgnoreCase(Constants.JobStatus.NONE.toString())) {
                    if (AppUtil.isInternetConnection()) {
                        // The progress dialog stays up until onGetResponse posts message 0 to the
                        // handler.
                        MCCApplication.getApp().showProgressDialog(this, "Loading...");
                        String commandStr;
                        if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {
                            Location location = MCCApplication.getApp().getGpsTracker().getLocation();
                            if (location != null) {
                                // The location part is "latitude;longitude", for example
                                // "-33.86;151.2". socketCounter is post-incremented, so each
                                // command carries the current counter value and the next one gets
                                // a higher number.
                                commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT, jobDetailBean.getLineNumber(), location.getLatitude() + ";" + location.getLongitude());

                            } else {
                                // When the tracker can report a location but returns null, the
                                // location field is just ";".
                                commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT, jobDetailBean.getLineNumber(), ";");
                            }
                        } else {
                            // The same empty ";" location is sent when location cannot be obtained
                            // at all.
                            commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT, jobDetailBean.getLineNumber(), ";");
                        }
                        // The socket exchange runs on a new thread. This activity is passed as the
                        // SocketResponse, so onGetResponse receives the result.
                        new Thread(new SocketRunnable(commandStr, this)).start();
                    } else {
                        Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                } else {
                    sendToNextScreen();
                }
                break;
            case R.id.imgHeader:
                sendToMainMenuActivity();
                break;
            case R.id.imgProfileMenu:
                Intent intentJobMap = new Intent(JobDetailDisplayActivity.this, JobDetailMapActivity.class);
                startActivity(intentJobMap);
                break;

        }

    }
    //endregion

    // region Get response socket send data and call back for status
    @Override
    public void onGetResponse(Constants.Response status, String command, String response) {
        // The progress dialog is dismissed through the handler for every status.
        handler.sendEmptyMessage(0);
        // SUCCESS and FAIL both mark the job ACCEPTED in the database and open the next screen.
        // FAIL is caught here first, so the error toast below appears only for ERROR.
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            dbHelper.updateJobStatus(jobDetailBean.getLineNumber(), String.valueOf(Constants.JobStatus.ACCEPTED));
            sendToNextScreen();
        } else if (status.equals(Constants.Response.ERROR) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(1);
        }
    }
    //endregion

    // region location api
    public void getCurrentLocation() {
        // The address lookup starts only when the tracker can give a location and that location is
        // non-null; otherwise txtJobMyAddress keeps its layout text.
        if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {
            if (MCCApplication.getApp().getGpsTracker().getLocation() != null) {
                LocationAddress locationAddress = new LocationAddress();
                // The coordinates and the application context go to LocationAddress, which replies
                // through a GeocoderHandler message.
                locationAddress.getAddressFromLocation(MCCApplication.getApp().getGpsTracker().getLocation().getLatitude(),
                        MCCApplication.getApp().getGpsTracker().getLocation().getLongitude(), getApplicationContext(), new GeocoderHandler());
            }
        }
    }

    // shows the address resolved from the current location
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            // A message with what == 1 carries the resolved text under the "address" key in its
            // bundle; any other what value sets the address text to null.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            txtJobMyAddress.setText(locationAddress);
        }
    }
    //endregion

    // load the screen based on the job type like Pickup and Deliver job flow.
    public void sendToNextScreen() {
        // A PICKUP job type, compared without regard to case, opens JobAcceptDetailActivity; every
        // other type opens JobPickUpDetailActivity.
        if (currentJob.getCurrentJobType().equalsIgnoreCase(Constants.CURRENT_JOB_STATUS.PICKUP.toString())) {
            Intent intent = new Intent(JobDetailDisplayActivity.this, JobAcceptDetailActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(JobDetailDisplayActivity.this, JobPickUpDetailActivity.class);
            startActivity(intent);
        }
    }
}
