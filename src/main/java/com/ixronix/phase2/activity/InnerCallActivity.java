/*
 * Shows a list of named phone contacts and opens the phone dialer for the tapped entry. An intent
 * extra chooses which of two built-in contact sets is shown. While the screen is in the
 * foreground, a RefreshViewReceiver passes local refresh broadcasts to receiverUpdateItem, which
 * shows new-job dialogs, returns to the main menu, logs off or shows cancel notices. onStart must
 * create the filter and receiver before onResume registers them, and onPause unregisters them.
 */
package com.ixronix.phase2.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.adapter.CallAdapter;
import com.ixronix.phase2.bean.CallBean;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.CancelJobClick;
import com.ixronix.phase2.callbackInterfaces.DataRefreshReceiverInterface;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.CancelJobDialog;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.dialog.JobDialog;
import com.ixronix.phase2.receiver.RefreshViewReceiver;

import java.io.IOException;
import java.util.ArrayList;

public class InnerCallActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout layCall;
    ListView lstCall;
    TextView txtCallCancle;
    private CallAdapter callAdapter;
    /**
     * The list of contacts on screen, filled by one of the create methods inside initViews. The
     * adapter and the item click listener both read this same instance, so a list position indexes
     * it directly.
     */
    ArrayList<CallBean> callDetail;
    private RefreshViewReceiver receiverUpdateReceiver;
    private IntentFilter mStatusIntent;
    private DBHelper dbHelper;
    /**
     * Holds the new-job dialogs opened by the receiver, so that a SEND_TO_MAIN result can dismiss
     * any that are still showing before the screen leaves.
     */
    private ArrayList<JobDialog> alDialogs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        alDialogs = new ArrayList<>();
        dbHelper = new DBHelper(this);
        // Must run before the listener below is attached, because initViews assigns lstCall and
        // fills callDetail.
        initViews();
        lstCall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A number of "0" marks an entry with no contact; tapping it shows a toast instead
                // of opening the dialer.
                if (!callDetail.get(position).getCallNumber().equalsIgnoreCase("0")) {
                    // Clears the app-wide flag before handing off to the dialer; onResume sets it
                    // back to true when this screen returns.
                    MCCApplication.sholdSendCommand = false;
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + callDetail.get(position).getCallNumber()));
                    startActivity(intent);
                } else {
                    Toast.makeText(InnerCallActivity.this, getString(R.string.no_contact), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every onStart so the filter and receiver exist before onResume registers
        // them.
        mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);
    }

    /**
     * DataRefreshReceiverInterface used to receive refresh results and perform task accordingly
     */
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {

        @Override
        public void onReceiveResult(String result) {
            // A JOBADDED result is comma-separated with the job number in the second field, so
            // "JOBADDED,123" looks up job "123" in the database.
            if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = result.split(",");
                JobDetailBean newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);
                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb();
                // Instructions are appended only when they are non-null and non-blank after
                // trimming.
                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() + "\n\nInstructions: " + newJobDetail.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(InnerCallActivity.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                alDialogs.add(jobDialog);
            } else if (result.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
                // Dismisses every new-job dialog that is still showing, so none is left attached
                // to this activity when it navigates away.
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenuActivity();
            } else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
                logoffDoneTask();
            } else if (result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                CancelJobDialog cancelJobDialog = new CancelJobDialog(InnerCallActivity.this, getString(R.string.cancel_current_job), new CancelJobClick() {
                    @Override
                    public void cancelJobClick() {
                        // If clearing the stored job throws an IOException, the trace is printed
                        // and the main menu is not opened.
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
                String msg = "Your Job #" + resArr[1] + " has been canceled.";
                DisplayDialog displayDialog = new DisplayDialog(InnerCallActivity.this, msg);
                displayDialog.displayDialog();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so refresh results are handled only while
        // this screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);
        MCCApplication.sholdSendCommand = true;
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
     * init all views
     */
    private void initViews() {
        lstCall = (ListView) findViewById(R.id.lstCall);
        layCall = (LinearLayout) findViewById(R.id.callLayout);

        // The channel-manager list is shown only when the "number" extra equals "1", ignoring
        // case. A missing extra or any other value shows the fleet list.
        if (getIntent().getStringExtra("number") != null && getIntent().getStringExtra("number").equalsIgnoreCase("1")) {
            createDataForChannelManagers();
        } else {
            createDataForFleet();
        }

        // The adapter receives the same list that the click listener indexes.
        callAdapter = new CallAdapter(InnerCallActivity.this, callDetail);
        lstCall.setAdapter(callAdapter);
        txtCallCancle = (TextView) findViewById(R.id.txtCallCancel);
        txtCallCancle.setOnClickListener(this);
    }

    /**
     * Builds the two-entry fleet list.
     */
    private void createDataForFleet() {
        callDetail = new ArrayList<CallBean>();
        callDetail.add(new CallBean("Sydney Fleet", "0255500101"));
        callDetail.add(new CallBean("Melbourne Fleet", "0355500102"));
    }

    /**
     * Builds the nine-entry channel-manager list.
     */
    private void createDataForChannelManagers() {
        callDetail = new ArrayList<CallBean>();
        callDetail.add(new CallBean("Sydney Push Bike", "0255500201"));
        callDetail.add(new CallBean("Sydney Motor Bike", "0255500202"));
        callDetail.add(new CallBean("Sydney Local", "0255500203"));
        callDetail.add(new CallBean("Sydney Suburb", "0255500204"));
        callDetail.add(new CallBean("Sydney QC Local", "0255500205"));
        callDetail.add(new CallBean("Sydney QC Suburb", "0255500206"));
        callDetail.add(new CallBean("Sydney Truck", "0255500207"));
        callDetail.add(new CallBean("Melbourne Channel", "0255500208"));
        callDetail.add(new CallBean("Melbourne QC", "0255500209"));
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is handled, and it behaves like the back button.
        switch (v.getId()) {
            case R.id.txtCallCancel:
                onBackPressed();
                break;
        }
    }
}
