/*
 * Shows the jobs stored in the local database and lets the driver pick one to work on. A tap sends
 * a select-job command over a socket on a background thread; the reply stores the chosen job as
 * the current job in preferences and opens the job display screen. While the screen is resumed, a
 * local broadcast receiver reacts to pushed events: a new job, a job cancelled, the current job
 * cancelled, a return to the main menu, or log off. updateUi rebuilds the list from the database
 * and reloads the current job bean that the cancel branch reads.
 */
package com.ixronix.phase2.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.adapter.JobDetailAdapter;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.CancelJobClick;
import com.ixronix.phase2.callbackInterfaces.DataRefreshReceiverInterface;
import com.ixronix.phase2.callbackInterfaces.JobListClick;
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

public class JobDetailActivity extends BaseActivity 
		implements View.OnClickListener, SocketResponse {
	
	private ListView lstJobDetail;
	private ArrayList<JobDetailBean> jobDetailList;
	/**
	 * Current job bean, loaded by updateUi only while preferences hold a current job; otherwise it
	 * keeps its previous value.
	 */
	private JobDetailBean jobDetailBean;
	private JobDetailAdapter jobDetailAdapter;
	private ImageView imgProfile, imgHeader;
	private DBHelper dbHelper;
	/**
	 * Every new-job dialog shown is kept here so a SEND_TO_MAIN message can close any still on
	 * screen.
	 */
	private ArrayList<JobDialog> alDialogs;
	/**
	 * Type and bean of the last job tapped, set before the socket thread starts and read in
	 * onGetResponse to decide between pickup and delivery.
	 */
	private String selecctedJobType;
	private JobDetailBean selectedJobBean;
	private ApplicationHeader applicationHeader;

	/**
	 * Receiver and filter are built in onStart so they exist before onResume registers them.
	 */
	private RefreshViewReceiver receiverUpdateReceiver;
	private IntentFilter mStatusIntent;
	
	@Override
	protected void onStart() {
		super.onStart();
		mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
		receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);
	}
	
	/**
	 * Handles strings broadcast on "com.ixronix.REFRESH_VIEW". They arrive only between onResume and
	 * onPause, while the receiver is registered.
	 */
	DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {
		@Override
		public void onReceiveResult(String result) {
			// For a new job, the second comma-separated field of the message is the job number
			// used to look up the bean.
			if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {
				// refresh job list
				updateUi();
				
				String[] resArr = result.split(",");
				JobDetailBean jobDetailBean = dbHelper.getCurrentJobDetailBean(resArr[1]);
				String msg = "You received a new Job " + jobDetailBean.getLineNumber() + "\n\n" +
							jobDetailBean.getFromAddress() + "\n" + jobDetailBean.getFromSuburb();
				// Instructions are appended only when they are non-blank.
				if(jobDetailBean.getDriverInstruction()!=null && 
						!jobDetailBean.getDriverInstruction().trim().equals("")) {
					msg = "You received a new Job " + jobDetailBean.getLineNumber() + "\n\n" +
							jobDetailBean.getFromAddress() + "\n" + jobDetailBean.getFromSuburb() +
							"\n\nInstructions: " + jobDetailBean.getDriverInstruction();
				}
				JobDialog jobDialog = new JobDialog(JobDetailActivity.this, 
						msg, 
						jobDetailBean.getLineNumber());
				jobDialog.show();
				
				alDialogs.add(jobDialog);
				
			} else if (result.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
				// Open dialogs are dismissed before leaving so no dialog window outlives the
				// screen.
				if(alDialogs.size() > 0) {
					for (JobDialog dialog : alDialogs) {
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
				
				sendToMainMenuActivity();
			} else if(result.equalsIgnoreCase(Constants.LOG_OUT)) {
				logoffDoneTask();
			} else if(result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
				// The message uses jobDetailBean as last loaded by updateUi.
				CancelJobDialog cancelJobDialog = new CancelJobDialog(JobDetailActivity.this, 
						"Your current job #"+jobDetailBean.getLineNumber()+" is cancel.", new CancelJobClick() {
					
					@Override
					public void cancelJobClick() {
						try {
							// The stored current job is cleared before going back to the main
							// menu.
							Preferences.setCurrentJob(null);
							sendToMainMenuActivity();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				cancelJobDialog.displayDialog();
			} else if(result.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {
				// The cancelled job's number is the second comma-separated field and is formatted
				// into the cancel message.
				String[] resArr = result.split(",");
				String msg = String.format(getString(R.string.cancel_job), resArr[1]);
				DisplayDialog displayDialog = new DisplayDialog(JobDetailActivity.this, msg);
				displayDialog.displayDialog();
				
				updateUi();
			} 
		}
	};
	
	// 0: job selected, 1: socket error
	Handler handler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			MCCApplication.getApp().hideProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(JobDetailActivity.this, "Selected job successfully.", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(JobDetailActivity.this, 
						getString(R.string.socket_error), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_job);
		alDialogs = new ArrayList<JobDialog>();
		dbHelper = new DBHelper(JobDetailActivity.this);
		
		applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);
        applicationHeader.setLogoImageSettings(getString(R.string.job_list), R.color.black, 
        		R.drawable.ic_logo_small_black, 0);
		initViews();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//register receiver
		LocalBroadcastManager.getInstance(this)
		.registerReceiver(receiverUpdateReceiver, mStatusIntent);
		// Rebuilding on each resume picks up database changes made while the screen was hidden.
		updateUi();
	}
	
	/**
	 * Rebuilds the adapter and list from scratch instead of updating the existing adapter.
	 */
	private void updateUi() {
		try {
			if (Preferences.getCurrentJob() != null) {
				CurrentJob currentJob = Preferences.getCurrentJob();
				jobDetailBean = dbHelper.getCurrentJobDetailBean(
						currentJob.getCurrentJobNumber());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		jobDetailList = new ArrayList<>(dbHelper.getAllJobDetailBeans());
		jobDetailAdapter = new JobDetailAdapter(this,
				jobDetailList, 
				new JobListClick() {
					@Override
					public void jobClick(JobDetailBean jb, boolean shouldSelect, String type) {
						// The adapter passes shouldSelect false when the tapped job may not be
						// chosen, which only shows a toast.
						if(shouldSelect) {
							if(AppUtil.isInternetConnection()) {
								
								MCCApplication.getApp().showProgressDialog(JobDetailActivity.this, "Loading...");
								selecctedJobType = type;
								selectedJobBean = jb;
								// socketCounter is post-incremented, so each command carries its
								// own sequence number and the next one gets the following value.
								String commandStr = Communication.commandStringForSelectJob(AppUtil.socketCounter++, 
										Constants.CMD_CURRENT_JOB, 
										jb.getLineNumber(),
										type);
								// The socket call runs off the UI thread; its reply arrives in
								// onGetResponse on that worker thread.
								new Thread(new SocketRunnable(commandStr, JobDetailActivity.this)).start();
							} else {
								Toast.makeText(JobDetailActivity.this, 
										getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(JobDetailActivity.this, 
									getString(R.string.can_not_select_job), Toast.LENGTH_LONG).show();
						}
					}
				});
		
		lstJobDetail.setAdapter(jobDetailAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//unregister receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
	}

	private void initViews() {
		lstJobDetail = (ListView) findViewById(R.id.lstJobDetail);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		imgProfile.setOnClickListener(this);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		imgHeader.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intentProfile = null;
		switch (v.getId()) {
		case R.id.imgProfile:
			intentProfile = new Intent(JobDetailActivity.this, ProfileActivity.class);
			startActivity(intentProfile);
			break;
		case R.id.imgHeader:
			sendToMainMenuActivity();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is called after the default back handling so this screen is always closed.
		finish();
	}
	
	@Override
	public void onGetResponse(Constants.Response status, String command,
			String responce) {
		// Both SUCCESS and FAIL are treated as a completed selection: message 0 shows the success
		// toast and the job becomes current.
		if(status.equals(Constants.Response.SUCCESS) ||
				status.equals(Constants.Response.FAIL)) {
			
			handler.sendEmptyMessage(0);
			
			try	{
				// Type "P" stores the job with PICKUP status; any other type stores it with
				// DELIVERY.
				if(selecctedJobType.equals("P")) {
					Preferences.setCurrentJob(new CurrentJob(
							selectedJobBean.getLineNumber(), Constants.CURRENT_JOB_STATUS.PICKUP.toString()));
				} else {
					Preferences.setCurrentJob(new CurrentJob(
							selectedJobBean.getLineNumber(), Constants.CURRENT_JOB_STATUS.DELIVERY.toString()));
					
				}
				// This runs on the socket thread, so starting the next screen is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(JobDetailActivity.this,
								JobDetailDisplayActivity.class);
						startActivity(intent);
					}
				});
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if (status.equals(Constants.Response.ERROR)){
			// Message 1 hides the progress dialog and shows the socket error toast.
			handler.sendEmptyMessage(1);
		}
	}
	
}
