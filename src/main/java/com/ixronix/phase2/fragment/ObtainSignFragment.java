/*
 * Shows a form where a delivery recipient signs on a pad, types a name and can rate the job, then
 * sends the result to a server over a socket. There are two paths. On a normal delivery, onClick
 * builds one deliver command, may append a rating command, and hands it to SocketRunnable; the
 * reply comes back through onGetResponse. When the "fromEdit" argument is set, onClick first
 * writes the changed values to the local database, then SubmitDataThread sends one edit command
 * per change. onResume loads the current job before prepareJobTask compares the arguments against
 * it, and a Handler carries progress and error UI back to the main thread.
 */
package com.ixronix.phase2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.JobAcceptDetailActivity;
import com.ixronix.phase2.activity.JobPickUpDetailActivity;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.activity.RatingActivity;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.callbackInterfaces.TwoOptionDialogClick;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;
import com.ixronix.phase2.view.SignatureView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Obtain signature of delivery recipient fragment. to display obtain custmer signature form
 * 
 */
public class ObtainSignFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, SocketResponse,
		TwoOptionDialogClick {

	private static final String TAG = ObtainSignFragment.class.getSimpleName();
	/**
	 * Cached root view; inflation and the listeners inside the null check run only on the first
	 * onCreateView, and later calls reuse this view tree.
	 */
	private View view;
	private JobDetailBean jobDetailBean;
	private DBHelper dbHelper;
	private CurrentJob currentJob = null;
	/**
	 * Read from the "fromEdit" argument; it picks the submit path in onClick and the header and
	 * visible sections in onResume.
	 */
	private boolean isFromEdit = false; // flag to check fragment is visible from edit job screen or not
	private RatingBar ratingBar;
	private Spinner spnReason;
	private LinearLayout llRating, llLay;
	/**
	 * Whole part of the rating bar value; 0 means no rating command is appended on submit.
	 */
	private int ratingVal;
	/**
	 * Current spinner item; it is sent with the rating only when ratingVal is 1 or 2.
	 */
	private String selectedReason = "";

	/**
	 * Seeded from the job in onResume, replaced by prepareJobTask with changed argument values,
	 * and written to the database on an edit submit.
	 */
	private String updateQty, updateWeight, updateWaitingTime, updateLoadingTime, updateVehicleUpgrade;

	private EditText edtName, edtComment;
	/**
	 * Rebuilt on each prepareJobTask call with one entry per changed field; SubmitDataThread sends
	 * the entries in list order.
	 */
	private ArrayList<EditJobTask> alEditTask;

	private ScrollView scrollViewSign;
	private SignatureView signPad;
	private TextView txtSubmit, txtCancel, txtReset, txtChanges; /* txt for submit, reset, cancel */
	private TextView txtSigInfo, txtSigQty, tvChange;/* Txt for Show job details */
	/**
	 * Set on submit from the pad's coordinates, with a trailing '|' removed.
	 */
	private String signStr;/* Signature coordinates in string format */

	@Override
	@Nullable
	// this callback will assign the fragment layout to the view object and return the view as result *
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
								final Bundle savedInstanceState) {

		if (view == null) {
			// Inflated with no parent, so the root's layout params from the XML are not applied
			// against the container.
			view = inflater.inflate(R.layout.frag_obtain_job_sign, null);
			dbHelper = new DBHelper(getActivity());

			initViews();
			// set if fragment is visible from edit job screen
			if (getArguments() != null)
				isFromEdit = getArguments().getBoolean("fromEdit");

			// set on touch listener on scrollview and sign pad
			scrollViewSign.setOnTouchListener(this);

			signPad.setOnTouchListener(this);

			// disable txtSubmit button
			setSubmitButton(false);
			// enable txtSubmit button, when signpad on touch
			signPad.setOnStrokeListener(new SignatureView.OnStrokeListener() {
				@Override
				public void onStart() {
					// Checks only the name when a stroke starts, since a stroke means a signature
					// is being drawn: "Al" enables submit, but "A " trims to one character and
					// keeps it disabled.
					if (TextUtils.isEmpty(edtName.getText())
							|| edtName.getText().toString().trim().length() < 2) {
						setSubmitButton(false);
					} else {
						setSubmitButton(true);
					}
				}

				@Override
				public void onClear() {
					// Redraws the scroll view after the pad clears; submit is disabled because the
					// signature is gone.
					scrollViewSign.invalidate();
					/* disable txtSubmit button on clear */
					setSubmitButton(false);
				}
			});
			edtName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
											int count) {
					// Both conditions must hold: the pad's coordinate string must be longer than
					// 13 characters and the trimmed name at least 2 characters long.
					if (signPad.getSignCordinates().length() > 13 && s.toString().trim().length() >= 2) {
						setSubmitButton(true);
					} else {
						setSubmitButton(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
												int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Disables submit again when the field ends up empty.
					if (TextUtils.isEmpty(s)) {
						setSubmitButton(false);
					}
				}
			});
		}

		// animation with text view
		txtSubmit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// applying animation on click
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// ACTION_DOWN dims the button; ACTION_UP falls through to ACTION_CANCEL so
					// both restore it. Returning false leaves the event unconsumed so onClick
					// still fires.
					txtSubmit.startAnimation(AppUtil.decreaseAlpha());
				}
					break;

				case MotionEvent.ACTION_UP:

				case MotionEvent.ACTION_CANCEL: {
					txtSubmit.startAnimation(AppUtil.increaseAlpha());
				}
					break;
				}
				return false;
			}
		});

		// animation with text view
		txtReset.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// applying animation on click
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					txtReset.startAnimation(AppUtil.decreaseAlpha());
				}
					break;

				case MotionEvent.ACTION_UP:

				case MotionEvent.ACTION_CANCEL: {
					txtReset.startAnimation(AppUtil.increaseAlpha());
				}
					break;
				}
				return false;
			}
		});

		// animation with text view
		txtCancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// applying animation on click
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					txtCancel.startAnimation(AppUtil.decreaseAlpha());
				}
					break;

				case MotionEvent.ACTION_UP:

				case MotionEvent.ACTION_CANCEL: {
					txtCancel.startAnimation(AppUtil.increaseAlpha());
				}
					break;
				}
				return false;
			}
		});


		// store the rating and show the reason layout for low ratings
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(final RatingBar ratingBar, final float rating,
										final boolean fromUser) {
				// The cast truncates, so a rating of 2.5 becomes 2 and shows the reason layout.
				ratingVal = (int) rating;

				// Values below 3, including 0, show the reason spinner; 3 and above hide it.
				if (ratingVal < 3) {
					llLay.setVisibility(View.VISIBLE);

				} else {
					llLay.setVisibility(View.GONE);

				}

			}
		});


		spnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
										final int position, final long id) {
				// Stores the selected item as a String; the cast relies on the spinner adapter
				// holding strings.
				selectedReason = (String) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}
		});

		return view;
	}

	/**
	 * Needs non-null arguments and a loaded jobDetailBean, so it runs only from onResume after the
	 * job is read. Each field is queued only when its key is present, non-empty and differs from
	 * the job's value, ignoring case. For example, a "Qty" of "5" against a job quantity of "3"
	 * adds a CMD_QTY_CHANGE task with "5" and shows "Qty : 5". Clearing txtChanges first keeps
	 * repeated resumes from stacking lines.
	 */
	private void prepareJobTask() {
		alEditTask = new ArrayList<>();
		txtChanges.setText("");
		// prepare edit job string and add in array list
		if (getArguments().containsKey("Qty")
				&& !TextUtils.isEmpty(getArguments().getString("Qty"))
				&& !(jobDetailBean.getQuantity().equalsIgnoreCase(getArguments().getString("Qty")))) {
			alEditTask.add(new EditJobTask(Constants.CMD_QTY_CHANGE, getArguments().getString("Qty")));
			Log.e(TAG, "Qty added : " + getArguments().getString("Qty"));
			updateQty = getArguments().getString("Qty");
			txtChanges.setVisibility(View.VISIBLE);
			txtChanges.append("\n Qty : " + updateQty);
		}
		if (getArguments().containsKey("weight")
				&& !TextUtils.isEmpty(getArguments().getString("weight"))
				&& !(jobDetailBean.getWeight().equalsIgnoreCase(getArguments().getString("weight")))) {
			alEditTask.add(new EditJobTask(Constants.CMD_WEIGHT_CHANGE, getArguments().getString("weight")));
			Log.e(TAG, "Weight added : " + getArguments().getString("weight"));
			updateWeight = getArguments().getString("weight");
			txtChanges.setVisibility(View.VISIBLE);
			txtChanges.append("\n Weight : " + updateWeight);
		}
		// Waiting and loading times must also parse to a value above zero, so "0" is never queued.
		if (getArguments().containsKey("WT")
				&& !TextUtils.isEmpty(getArguments().getString("WT"))
				&& Integer.parseInt(getArguments().getString("WT")) > 0
				&& !(jobDetailBean.getWaitingTime().equalsIgnoreCase(getArguments().getString("WT")))) {
			alEditTask.add(new EditJobTask(Constants.CMD_WAITING_TIME, getArguments().getString("WT")));
			Log.e(TAG, "WT added : " + getArguments().getString("WT"));
			updateWaitingTime = getArguments().getString("WT");
			txtChanges.setVisibility(View.VISIBLE);
			txtChanges.append("\n Waiting Time : " + updateWaitingTime);
		}
		if (getArguments().containsKey("LT")
				&& !TextUtils.isEmpty(getArguments().getString("LT"))
				&& Integer.parseInt(getArguments().getString("LT")) > 0
				&& !(jobDetailBean.getLoadingTime().equalsIgnoreCase(getArguments().getString("LT")))) {
			alEditTask.add(new EditJobTask(Constants.CMD_LOADING_TIME, getArguments().getString("LT")));
			Log.e(TAG, "LT added : " + getArguments().getString("LT"));
			updateLoadingTime = getArguments().getString("LT");
			txtChanges.setVisibility(View.VISIBLE);
			txtChanges.append("\n Loading Time : " + updateLoadingTime);
		}
		// Only the three recognised values queue a task. Each sends a fixed dummy constant as its
		// value while updateVehicleUpgrade keeps the enum name, and none adds a line to
		// txtChanges.
		if (getArguments().containsKey("selectedValue")
				&& !TextUtils.isEmpty(getArguments().getString("selectedValue"))) {
			String taskVal = getArguments().getString("selectedValue");
			if (taskVal.equalsIgnoreCase(Constants.JOB_VEHICLE_UPGRADE.SW_UPGRADE.toString())
					&& !(jobDetailBean.getVehicleUpgradeStatus().equalsIgnoreCase(taskVal))) {
				alEditTask.add(new EditJobTask(Constants.CMD_VEHICLE_UPGRADE, Constants.DUMMY_VALUE_SW));
				Log.e(TAG, "SW_UPGRADE added : " + taskVal);
				updateVehicleUpgrade = Constants.JOB_VEHICLE_UPGRADE.SW_UPGRADE.toString();
			} else if (taskVal.equalsIgnoreCase(Constants.JOB_VEHICLE_UPGRADE.VAN_UPGRADE.toString())
					&& !(jobDetailBean.getVehicleUpgradeStatus().equalsIgnoreCase(taskVal))) {
				alEditTask.add(new EditJobTask(Constants.CMD_VEHICLE_UPGRADE, Constants.DUMMY_VALUE_VAN));
				Log.e(TAG, "VAN_UPGRADE added : " + taskVal);
				updateVehicleUpgrade = Constants.JOB_VEHICLE_UPGRADE.VAN_UPGRADE.toString();
			} else if (taskVal.equalsIgnoreCase(
					Constants.JOB_VEHICLE_UPGRADE.ATL_AT_PICKUP.toString())
					&& !(jobDetailBean.getVehicleUpgradeStatus().equalsIgnoreCase(taskVal))) {
				alEditTask.add(new EditJobTask(Constants.CMD_AUTHORIZE_TO_LEAVE_PACKET, Constants.DUMMY_VALUE_ATL));
				Log.e(TAG, "AUTHORIZE_TO_LEAVE_PACKET added : " + taskVal);
				updateVehicleUpgrade = Constants.JOB_VEHICLE_UPGRADE.ATL_AT_PICKUP.toString();
			}
		}
	}

	/**
	 * Must run before onCreateView attaches listeners, because it assigns every view field. It
	 * hides txtChanges and the reason layout and routes the three buttons' clicks to onClick.
	 */
	private void initViews() {
		// initialize view components
		txtSubmit = (TextView) view.findViewById(R.id.txtSubmit);
		txtCancel = (TextView) view.findViewById(R.id.txtCancel);
		txtReset = (TextView) view.findViewById(R.id.txtReset);
		signPad = (SignatureView) view.findViewById(R.id.signaturePad);
		scrollViewSign = (ScrollView) view.findViewById(R.id.scrollSign);

		edtName = (EditText) view.findViewById(R.id.edtName);
		edtComment = (EditText) view.findViewById(R.id.edtComment);

		txtChanges = (TextView) view.findViewById(R.id.txtChanges);
		txtChanges.setVisibility(View.GONE);

		txtSigInfo = (TextView) view.findViewById(R.id.txtSigInfo);
		txtSigQty = (TextView) view.findViewById(R.id.txtSigQty);
		tvChange = (TextView) view.findViewById(R.id.tvChange);
		llRating = (LinearLayout) view.findViewById(R.id.llRating);
		llLay = (LinearLayout) view.findViewById(R.id.llLay);
		llLay.setVisibility(View.GONE);

		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		spnReason = (Spinner) view.findViewById(R.id.spnReason);

		txtSubmit.setOnClickListener(this);
		txtReset.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Cancel leaves the form through the host activity's back handling.
		case R.id.txtCancel:
			// cancel signature form
			getActivity().onBackPressed();
			break;
		case R.id.txtReset:
			// reset signature sign pad
			signPad.clear();
			setSubmitButton(false);
			break;
		case R.id.txtSubmit:
			// submit job details and signature to the server
			signStr = signPad.getSignCordinates();
			if (signStr.length() > 0
					&& signStr.charAt(signStr.length() - 1) == '|')
				signStr = signStr.substring(0, signStr.length() - 1);
			Log.e(TAG, "Sign :: " + signStr);
			// check for fragment visible is from edit or not
			if (isFromEdit) {
				if (AppUtil.isInternetConnection()) {
					dbHelper.updateJobQtyWeight(jobDetailBean.getLineNumber(), updateQty, updateWeight, updateWaitingTime, updateLoadingTime, updateVehicleUpgrade);
					MCCApplication.getApp().showProgressDialog(getActivity(), "Loading...");
					new Thread(new SubmitDataThread()).start();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.no_internet_connection),
							Toast.LENGTH_LONG).show();
				}
			} else {
				 if (AppUtil.isInternetConnection()) {
					MCCApplication.getApp().showProgressDialog(getActivity(), "Loading...");

					// Every command takes the next socketCounter value, so a delivery with a
					// rating uses two numbers. The rating command is appended to the same string
					// and both go out in one SocketRunnable.
					String  commandStr = Communication.commandStringForDeliverJobSign(
							AppUtil.socketCounter++, Constants.CMD_JOB_DELIVER, edtName.getText()
									.toString(), jobDetailBean.getLineNumber(),
							signStr);
					// A rating of 0 sends no rating command; 1 or 2 sends the selected reason; 3
					// or more sends an empty reason.
					if (ratingVal > 0) {
						if (ratingVal < 3) {
							String cmdReason = Communication.commandStringForRating(AppUtil.socketCounter++, jobDetailBean.getLineNumber(), Constants.CMD_RATING, "" + ratingVal, selectedReason);
							commandStr = commandStr + cmdReason;
						} else {
							String cmdReason = Communication.commandStringForRating(AppUtil.socketCounter++, jobDetailBean.getLineNumber(), Constants.CMD_RATING, "" + ratingVal, "");
							commandStr = commandStr + cmdReason;
						}
					}
					// This fragment is passed as the SocketResponse callback, so the outcome
					// arrives in onGetResponse.
					new Thread(new SocketRunnable(commandStr, ObtainSignFragment.this)).start();



				}else {
					Toast.makeText(getActivity(),
							getString(R.string.no_internet_connection),
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set the state of txtSubmit button.
	 * 
	 * @param enable
	 *            Flag to enable/disable button.
	 */
	public void setSubmitButton(boolean enable) {
		// Full alpha (255) and clickable when enabled; alpha 100 and not clickable when disabled,
		// so clicks do not reach onClick.
		if (enable) {
			txtSubmit.getBackground().setAlpha(255);
			txtSubmit.setClickable(true);
		} else {
			txtSubmit.getBackground().setAlpha(100);
			txtSubmit.setClickable(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The current job is reloaded on every resume; an exception here is only printed.
			if (Preferences.getCurrentJob() != null) {
				currentJob = Preferences.getCurrentJob();
				jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resets the update fields to the job's stored values, so fields that did not change are
		// written back as they are.
		updateQty = jobDetailBean.getQuantity();
		updateWeight = jobDetailBean.getWeight();
		updateWaitingTime = jobDetailBean.getWaitingTime();
		updateLoadingTime = jobDetailBean.getLoadingTime();
		updateVehicleUpgrade = jobDetailBean.getVehicleUpgradeStatus();
		txtSigInfo.setText("Fr: " + jobDetailBean.getFromAddress() + "\n     "
				+ jobDetailBean.getFromSuburb() + "\nTo: "
				+ jobDetailBean.getToAddress() + "\n     "
				+ jobDetailBean.getToSuburb() + "\nBooked By: "
				+ jobDetailBean.getCompanyBooked());
		txtSigQty.setText("               " + "Quantity: " + jobDetailBean.getQuantity());
		// The host is either OptionsScreen or, otherwise, cast to IncidentReportTabActivity. In
		// edit mode both show the change header and tvChange and hide the rating; otherwise both
		// show the rating and the job header. Tabs are hidden in every case.
		if (getActivity() instanceof OptionsScreen) {
			if (isFromEdit) {
				((OptionsScreen) getActivity()).applicationHeader
						.setLogoImageSettings(getString(R.string.quantity_change) + " #"
								+ jobDetailBean.getLineNumber(),
								R.color.black, R.drawable.ic_logo_small_black, 0);
				tvChange.setVisibility(View.VISIBLE);
				llRating.setVisibility(View.GONE);
			} else {
				tvChange.setVisibility(View.GONE);
				llRating.setVisibility(View.VISIBLE);
				((OptionsScreen) getActivity()).applicationHeader
						.setLogoImageSettings(getString(R.string.os) + " Job #"
								+ jobDetailBean.getLineNumber(),
								R.color.black, R.drawable.ic_logo_small_black, 0);
			}
			((OptionsScreen) getActivity()).setTabsVisibility(View.GONE);
		} else {

			if (isFromEdit) {
				tvChange.setVisibility(View.VISIBLE);
				llRating.setVisibility(View.GONE);
				((IncidentReportTabActivity) getActivity()).applicationHeader
						.setLogoImageSettings(getString(R.string.quantity_change) + " #"
								+ jobDetailBean.getLineNumber(),
								R.color.black, R.drawable.ic_logo_small_black, 0);
			} else {
				tvChange.setVisibility(View.GONE);
				llRating.setVisibility(View.VISIBLE);
				((IncidentReportTabActivity) getActivity()).applicationHeader
						.setLogoImageSettings(getString(R.string.os) + " Job #"
								+ jobDetailBean.getLineNumber(),
								R.color.black, R.drawable.ic_logo_small_black, 0);
			}
			((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.GONE);
		}
		// Runs after the job is loaded, because it compares arguments against jobDetailBean.
		if (getArguments() != null) {
			prepareJobTask();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the pad is touched, the parent may not intercept events, so drawing does not
		// scroll the ScrollView. ACTION_UP gives interception back. Masking with ACTION_MASK
		// removes pointer index bits before the compare, and returning false lets the pad handle
		// the event itself.
		if (v.getId() == R.id.signaturePad) {
			// Disallow ScrollView to intercept touch events.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;

			}

			return false;
		}
		return false;

	}

	@Override
	public void onGetResponse(Constants.Response status, String command,
							  String responce) {
		// Hides the progress dialog through the handler so the UI call runs on the handler's
		// thread. SUCCESS and FAIL both finish the job and go to the main menu; only ERROR shows
		// the socket error toast.
		handler.sendEmptyMessage(0);

		if (status.equals(Constants.Response.SUCCESS)
				|| status.equals(Constants.Response.FAIL)) {
			sendToMainMenu();

		} else if (status.equals(Constants.Response.ERROR)) {

			handler.sendEmptyMessage(1);

		}
	}

	/**
	 * Message codes: 0 hides the progress dialog, 1 shows the socket error toast and 2 shows the
	 * retry dialog. The no-argument constructor binds the handler to the looper of the thread that
	 * creates the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MCCApplication.getApp().hideProgressDialog();
				break;
			case 1:
				Toast.makeText(
						getActivity(),
						getString(R.string.socket_error),
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				DisplayDialog displayDialog = new DisplayDialog(getActivity(), "Something wrong.Please try again...");
				displayDialog.displayDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Marks the job completed, then deletes its details, clears the stored current job and opens
	 * the main menu. A failure to clear the preference is only printed and does not stop the
	 * navigation.
	 */
	public void sendToMainMenu() {
		dbHelper.updateJobStatus(jobDetailBean.getLineNumber(),
				String.valueOf(Constants.JobStatus.COMPLETED));
		dbHelper.deleteJobDetail(jobDetailBean.getLineNumber());
		try {
			Preferences.setCurrentJob(null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intentMainMenu = new Intent(getActivity(),
				MainMenuActivity.class);
		// NEW_TASK with CLEAR_TASK starts the main menu in a fresh task, so back cannot return to
		// this form.
		intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentMainMenu);
	}


	/**
	 * The redelivery flag is ignored; OK always opens RatingActivity and cancel always finishes
	 * through sendToMainMenu.
	 */
	@Override
	public void okClick(final boolean redelivery) {

	    Intent intentRating = new Intent(getActivity(), RatingActivity.class);
		startActivity(intentRating);
	}

	@Override
	public void cancelClick(final boolean redelivery) {
		sendToMainMenu();
	}


	/**
	 * Sends the edit tasks one after another on a worker thread. A task counts as done only when
	 * the socket connects. Any exception stops the loop and takes the failure path.
	 */
	class SubmitDataThread implements Runnable {
		/**
		 * Holds the command most recently built by the loop.
		 */
		String commandStr;

		@Override
		public void run() {
			// Counts tasks whose socket connected; a failed sendCommand still counts as long as
			// the connection succeeded.
			int value = 0;
			boolean successful = true;
			for (int i = 0; i < alEditTask.size(); i++) {
				try {
					commandStr = Communication.commandStringForEditJob(
							AppUtil.socketCounter++, alEditTask.get(i).cmdString,
							alEditTask.get(i).taskString,
							edtName.getText().toString(), jobDetailBean.getLineNumber(),
							signStr);
					Log.e(TAG, commandStr);
					// A failed connection skips the count without throwing, so the final check
					// fails and the loop moves on to the next task.
					if (Communication.connectSocket()) {
						MCCApplication.getApp().addPendingAck(commandStr);
						boolean isCmdSend = Communication.sendCommand(commandStr);
						if (isCmdSend) {
							String message = Communication.getResponseFromTCP();
							Log.e(TAG, "Resp :: " + message);
						}
						// Pauses one second after each connected task before the next command is
						// sent.
						SystemClock.sleep(1000L);
						value++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					successful = false;
					break;
				}
			}
			// Success needs every task counted and no exception. An empty task list gives 0 == 0
			// and takes the success path without sending anything.
			if (value == alEditTask.size() && successful) {
				handler.sendEmptyMessage(0);
				// The toast and navigation run on the UI thread. A DELIVERY job type opens
				// JobPickUpDetailActivity; any other type opens JobAcceptDetailActivity.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "Job #" + jobDetailBean.getLineNumber() + " has been edited successfully.", Toast.LENGTH_LONG).show();
						if (currentJob.getCurrentJobType().equals(
								Constants.CURRENT_JOB_STATUS.DELIVERY.toString())) {
							Intent intent = new Intent(getActivity(),
									JobPickUpDetailActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									JobAcceptDetailActivity.class);
							startActivity(intent);
						}
					}
				});
			} else {
				// Failure hides the progress dialog first, then shows the retry dialog.
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Pairs a command constant with the value sent for it in SubmitDataThread.
	 */
	private class EditJobTask {
		String cmdString, taskString;

		EditJobTask(String cmd, String taskVal) {
			this.cmdString = cmd;
			this.taskString = taskVal;
		}
	}
}
