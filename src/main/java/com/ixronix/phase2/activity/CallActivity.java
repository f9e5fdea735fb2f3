/*
 * Shows a fixed list of six call targets. The customer row takes the digits of the current job's
 * pickup or drop-off contact. Tapping a row opens InnerCallActivity, starts the phone dialer or
 * shows a toast, depending on the row's number. While the activity is in the foreground, a local
 * broadcast receiver passes refresh results to receiverUpdateItem. That callback shows new-job and
 * cancellation dialogs, or leaves through BaseActivity's main-menu and logoff helpers.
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
import com.ixronix.phase2.bean.CurrentJob;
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

public class CallActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backs the adapter. createData must fill it before initViews, because the adapter is built
	 * from this list.
	 */
	ArrayList<CallBean> callDetail;
	ListView lstCall;
	LinearLayout layCall;
	TextView txtCallCancle;
	private CallAdapter callAdapter;
	private DBHelper dbHelper;
	// tracking data receiver and intent
	private RefreshViewReceiver receiverUpdateReceiver;
	private IntentFilter mStatusIntent;
	/**
	 * Holds every new-job dialog shown, so the dialogs can be dismissed before this activity moves
	 * to the main menu.
	 */
	private ArrayList<JobDialog> alDialogs;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		alDialogs = new ArrayList<>();
		dbHelper = new DBHelper(CallActivity.this);
		createData();
		initViews();
		lstCall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// "1" and "2" open the inner call list, "0" means no contact number
				if (callDetail.get(position).getCallNumber().equalsIgnoreCase("1") || callDetail.get(position).getCallNumber().equalsIgnoreCase("2")) {
					Intent intent = new Intent(CallActivity.this, InnerCallActivity.class);
					intent.putExtra("number", callDetail.get(position).getCallNumber());
					startActivity(intent);
				}else if (!callDetail.get(position).getCallNumber().equalsIgnoreCase("0")) {
					// Clearing the flag stops BaseActivity.onStop from tearing down the socket and
					// services while the dialer covers the app. onResume sets it back to true.
					MCCApplication.sholdSendCommand = false;
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + callDetail.get(position).getCallNumber()));
					startActivity(intent);
				}else
				{

					Toast.makeText(CallActivity.this, getString(R.string.no_contact), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
		// A new receiver is built on each onStart and wraps the receiverUpdateItem callback.
		receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause means broadcasts reach this
		// activity only while it is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				receiverUpdateReceiver, mStatusIntent);
		MCCApplication.sholdSendCommand = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				receiverUpdateReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				receiverUpdateReceiver);
	}

	private void initViews() {
		lstCall = (ListView) findViewById(R.id.lstCall);
		layCall = (LinearLayout) findViewById(R.id.callLayout);
		callAdapter = new CallAdapter(CallActivity.this, callDetail);
		lstCall.setAdapter(callAdapter);
		txtCallCancle = (TextView) findViewById(R.id.txtCallCancel);
		txtCallCancle.setOnClickListener(this);
	}
	
	/**
	 * If reading the current job or its details throws, currentJob or jobDetailBean stays null and
	 * the customer number stays "0". That row then shows the no-contact toast.
	 */
	private void createData(){
		CurrentJob currentJob = null;
		JobDetailBean jobDetailBean = null;

		String phno="0";

		try {
			currentJob =   Preferences.getCurrentJob();
			jobDetailBean = dbHelper
					.getCurrentJobDetailBean(currentJob
							.getCurrentJobNumber());
		} catch (Exception e) {
			e.printStackTrace();
		}

		callDetail=new ArrayList<CallBean>();

		if (currentJob == null) {
			phno="0";
		} else if (jobDetailBean != null && jobDetailBean.getLineNumber() != null) {

			// Non-digits are stripped so the number works in a tel: URI, for example "(02) 5550
			// 1234" becomes "0255501234".
			String numberFromContact = jobDetailBean.getFromContact().replaceAll("[^0-9]", "");
			String numberToContact = jobDetailBean.getToContact().replaceAll("[^0-9]", "");

			// A PICKUP job calls the from contact. Any other job type calls the to contact.
			phno=currentJob.getCurrentJobType().equalsIgnoreCase(Constants.CURRENT_JOB_STATUS.PICKUP.toString()) ? numberFromContact:numberToContact;
		}

		callDetail = new ArrayList<CallBean>();
		callDetail.add(new CallBean("Customer Services", "130000"));
		// The values "1" and "2" are not dialed. The click handler routes them to
		// InnerCallActivity.
		callDetail.add(new CallBean("Channel Manager", "1"));
		callDetail.add(new CallBean("Customer", phno));
		callDetail.add(new CallBean("Call AH", "0491570006"));
		callDetail.add(new CallBean("Fleet Numbers", "2"));
		callDetail.add(new CallBean("Emergency 000", "000"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel text behaves the same as the back button.
		case R.id.txtCallCancel:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}

	DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {
		@Override
		public void onReceiveResult(String result) {

			// The job number is the second comma-separated field of the result, and it is used to
			// load that job's details from the database.
			if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
                String[] resArr = result.split(",");
                JobDetailBean newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);
                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n"
                        + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb();

                // The instructions line is added only when the instruction text is not blank.
                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n"
                            + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() +
                            "\n\nInstructions: " + newJobDetail.getDriverInstruction();
                }

                JobDialog jobDialog = new JobDialog(CallActivity.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                alDialogs.add(jobDialog);
            } else if (result.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
				// Open job dialogs are dismissed before the activity finishes, so none is left
				// attached to the closed window.
				if(alDialogs.size() > 0){
					for(JobDialog dialog :alDialogs)
					{
						if(dialog != null && dialog.isShowing())
						{
							dialog.dismiss();
						}
					}
				}
				sendToMainMenuActivity();
			} else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
				logoffDoneTask();
			}else if(result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString()))
			{
				// Confirming clears the stored current job and returns to the main menu.
				// setCurrentJob declares IOException, which is only logged.
				CancelJobDialog cancelJobDialog = new CancelJobDialog(CallActivity.this, getString(R.string.cancel_current_job),new CancelJobClick() {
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
                DisplayDialog displayDialog = new DisplayDialog(CallActivity.this, msg);
                displayDialog.displayDialog();
            }
		}
	};
}
