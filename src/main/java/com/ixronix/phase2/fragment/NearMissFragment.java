/*
 * Collects a near-miss incident report: the form's radio groups, checkboxes and up to five
 * pictures become an email draft, and an incident command goes to the server over a socket.
 * onResume starts the mail text with a header. The submit click runs getFilledData to append the
 * answers, starts the socket command on a worker thread and opens a mail chooser with the pictures
 * attached. Socket results come back through onGetResponse on that worker thread and are passed to
 * the handler, which does the UI work on the thread that created it. Pictures are picked through
 * the host activity and added to the adapter in onActivityResult.
 */
package com.ixronix.phase2.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.adapter.PicAdapter;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;
import com.ixronix.phase2.utils.ImagePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class NearMissFragment extends Fragment implements View.OnClickListener,
		SocketResponse {

	private static final String TAG = NearMissFragment.class.getSimpleName();

	/**
	 * Root view, inflated once and kept, so later onCreateView calls return the same tree with its
	 * listeners and picked pictures.
	 */
	private View view;
	private DBHelper dbHelper;

	private TextView txtSubmit;
	private LinearLayout lnrMain;

	private RadioGroup rgVehicle, rgTraffic, rgMedical;

	private CheckBox cbRainy, cbFog, cbWindy, cbIcy, cbConstruction,
			cbTraffic, cbSelf, cbOtherPerson;

	private RecyclerView recyclerPicList;
	private PicAdapter picAdapter;
	/**
	 * The list given to picAdapter in initViews; onClick replaces it with the adapter's
	 * getItemsData before each pick, and submit attaches it as the mail streams.
	 */
	private ArrayList<Uri> uriPicList;

	private JobDetailBean jobDetailBean;
	/**
	 * Rebuilt from scratch in each onResume with the header, then extended with the answers by
	 * getFilledData on each submit.
	 */
	private String mailText;
	/**
	 * Request code for the image picker; onActivityResult only handles results that carry this
	 * value.
	 */
	private static final int PICK_IMAGE_REQUEST = 18;
	private ImageView imgTakePic;

	/**
	 * The no-argument Handler binds to the looper of the creating thread, so socket callbacks can
	 * post here and the dialog and toast calls run on that thread. Message 0 hides the progress
	 * dialog and 1 shows the socket error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {

			case 0:
				MCCApplication.getApp().hideProgressDialog();
				break;
			case 1: 
				Toast.makeText(getActivity(), getString(R.string.socket_error),
						Toast.LENGTH_LONG).show();
			default:
				break;
			}
		}
	};

	@Override
	public void onGetResponse(Constants.Response status, String command, String responce) {
		// The dialog is hidden whatever the status. Only ERROR leads to the socket-error toast;
		// SUCCESS and FAIL only hide the dialog.
		handler.sendEmptyMessage(0);
		if (status.equals(Constants.Response.SUCCESS)) {
		} else if (status.equals(Constants.Response.FAIL)) {
		} else if (status.equals(Constants.Response.ERROR)) {
			handler.sendEmptyMessage(1);
		} else if (status.equals(Constants.Response.FAIL)) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.frag_near_miss, null);
			dbHelper = new DBHelper(getActivity());
			initViews();

			txtSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Must run before the intent is built, because it appends the answers to
					// mailText, which becomes EXTRA_TEXT below.
					getFilledData();

					// socketCounter is post-incremented, so each command uses the current value
					// and the next one gets a fresh number.
					String commandStrNearMiss = Communication
							.commandStringForIncident(AppUtil.socketCounter++,
									Constants.CMD_INCIDENT,
							getString(R.string.str_near_miss));
					new Thread(new SocketRunnable(commandStrNearMiss,
							NearMissFragment.this)).start();

					Log.e(TAG, "Mail Text : " + mailText);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { Constants.EMAIL_RECIPIENT });
					i.putExtra(Intent.EXTRA_SUBJECT, "Severity - NearMiss, Driver# " + Preferences.getUsername());
					i.putExtra(Intent.EXTRA_TEXT, mailText);


					// Exactly one picture is sent as a single stream with ACTION_SEND. Zero or
					// several pictures use ACTION_SEND_MULTIPLE with the whole list; for example,
					// three picks attach three URIs.
					if (picAdapter.getItemCount() == 1) {
						i.setAction(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_STREAM, uriPicList.get(0));
						i.setType("image/*");
					} else {
						i.setAction(Intent.ACTION_SEND_MULTIPLE);
						i.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uriPicList);
						i.setType("image/*");
					}

					try {
						// Cleared before leaving for the chooser, as is also done before the image
						// picker is launched.
						MCCApplication.sholdSendCommand =false;
						startActivity(Intent.createChooser(i,"Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}

					// This press-feedback listener is only attached after the first submit click.
					// Returning false leaves the touch unconsumed, so clicks still arrive.
					txtSubmit.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view,
								MotionEvent motionEvent) {
							switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_DOWN:
								txtSubmit.startAnimation(AppUtil
										.decreaseAlpha());
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								txtSubmit.startAnimation(AppUtil
										.increaseAlpha());
							default:
								break;
							}
							return false;
						}
					});
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset first so a job from an earlier resume cannot leak into this report. If the lookup
		// throws, the exception is only printed and the header is written without a job number.
		jobDetailBean = null;
		try {
			if (Preferences.getCurrentJob() != null) {
				final CurrentJob currentJob = Preferences.getCurrentJob();
				jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob
						.getCurrentJobNumber());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jobDetailBean != null) {
			// The job line is added only when the bean has a line number; otherwise a single space
			// stands in for it. The date is taken at resume time, not at submit time.
			mailText = getString(R.string.report_an_incident) + " - "
					+ getString(R.string.str_near_miss) + " Incident \n\n"
					+ "Date & Time : "
					+ Constants.incidentDateFormater.format(Calendar
					.getInstance().getTime())
					+ "\n"
					+ ((jobDetailBean != null && jobDetailBean.getLineNumber() != null) ? "Job Number : "
					+ jobDetailBean.getLineNumber() : " ") + "\n\n";
		} else {
				mailText = getString(R.string.report_an_incident) + " - "
						+ getString(R.string.str_near_miss) + " Incident \n\n"
						+ "Date & Time : "
						+ Constants.incidentDateFormater.format(Calendar
						.getInstance().getTime())
						+ "\n\n";
		}
		// Any host that is not OptionsScreen is cast to IncidentReportTabActivity, so the fragment
		// must live in one of those two activities or this throws ClassCastException. Both
		// branches set the same header and hide the tabs.
		if (getActivity() instanceof OptionsScreen) {
			((OptionsScreen) getActivity()).applicationHeader
					.setLogoImageSettings(
							getString(R.string.report_an_incident), R.color.black,
							R.drawable.ic_logo_small_black, 0);
			((OptionsScreen) getActivity()).setTabsVisibility(View.GONE);
		} else {
			((IncidentReportTabActivity) getActivity()).applicationHeader
					.setLogoImageSettings(
							getString(R.string.report_an_incident), R.color.black,
							R.drawable.ic_logo_small_black, 0);
			((IncidentReportTabActivity) getActivity())
					.setTabsVisibility(View.GONE);
		}
	}

	private void initViews() {
		txtSubmit = (TextView) view.findViewById(R.id.txtSubmit);
		lnrMain = (LinearLayout) view.findViewById(R.id.lnrMain);

		rgVehicle = (RadioGroup) view.findViewById(R.id.rgVehicle);
		rgTraffic = (RadioGroup) view.findViewById(R.id.rgTraffic);
		rgMedical = (RadioGroup) view.findViewById(R.id.rgMedical);

		cbRainy = (CheckBox) view.findViewById(R.id.cbRainy);
		cbFog = (CheckBox) view.findViewById(R.id.cbFog);
		cbWindy = (CheckBox) view.findViewById(R.id.cbWindy);
		cbIcy = (CheckBox) view.findViewById(R.id.cbIcy);
		cbConstruction = (CheckBox) view.findViewById(R.id.cbConstruction);
		cbTraffic = (CheckBox) view.findViewById(R.id.cbTraffic);
		cbSelf = (CheckBox) view.findViewById(R.id.cbSelf);
		cbOtherPerson = (CheckBox) view.findViewById(R.id.cbOtherPerson);

		recyclerPicList = (RecyclerView) view
				.findViewById(R.id.recyclerPicList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerPicList.setLayoutManager(layoutManager);
		// Kept hidden until the first picture comes back in onActivityResult.
		recyclerPicList.setVisibility(View.GONE);
		uriPicList = new ArrayList<>();
		// The adapter gets the same list object that submit attaches, so pictures added through
		// the adapter reach the mail.
		picAdapter = new PicAdapter(getActivity(), uriPicList);
		recyclerPicList.setAdapter(picAdapter);

		imgTakePic = (ImageView) view.findViewById(R.id.imgTakePic);
		imgTakePic.setOnClickListener(this);

		// Returns false, so touches on the picture list are never consumed here.
		recyclerPicList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
	}

	private void getFilledData() {

		// The checked button's id is turned into its position in the group. With nothing checked
		// the id is -1, no child matches, the index is -1 and the line is left out. If the second
		// button is checked, index 1 goes to getYesNo.
		int indexVehicle = rgVehicle.indexOfChild(view
						.findViewById(rgVehicle.getCheckedRadioButtonId()));
		if (indexVehicle != -1) {
			Log.e(TAG,getString(R.string.str_vehicle_still_roadworthy)
							+ " : " + AppUtil.getYesNo(getActivity(), indexVehicle));
			mailText = mailText
					+ getString(R.string.str_vehicle_still_roadworthy)
					+ " : " + AppUtil.getYesNo(getActivity(), indexVehicle)
					+ "\n\n";
		}

		// getAnswer builds the text from the checked boxes; an empty result means none is checked
		// and the section is skipped. The same call runs again for the text and the log.
		if (!TextUtils.isEmpty(AppUtil.getAnswer(cbRainy, cbFog, cbWindy,
				cbIcy))) {
			mailText = mailText
					+ getString(R.string.str_weather_conditions)
					+ " : "
					+ AppUtil.getAnswer(cbRainy, cbFog, cbWindy,
					cbIcy) + "\n\n";
			Log.e(TAG, getString(R.string.str_weather_conditions)
							+ " : "
							+ AppUtil.getAnswer(cbRainy, cbFog, cbWindy,
							cbIcy));
		}
		int indexTraffic = rgTraffic.indexOfChild(view
				.findViewById(rgTraffic.getCheckedRadioButtonId()));
		if (indexTraffic != -1) {
			// Unlike the other lines, this one uses " - " as the separator in the mail and " : "
			// in the log.
			mailText = mailText + getString(R.string.str_traffic)
					+ " - " + AppUtil.getTraffic(getActivity(), indexTraffic)
					+ "\n\n";
			Log.e(TAG, getString(R.string.str_traffic)
					+ " : " + AppUtil.getTraffic(getActivity(), indexTraffic));
		}
		// Groups with only two boxes pass null for the two unused slots of getAnswer.
		if (!TextUtils.isEmpty(AppUtil.getAnswer(cbConstruction, cbTraffic,
				null, null))) {
			mailText = mailText
					+ getString(R.string.str_hazards_on_road)
					+ " : "
					+ AppUtil.getAnswer(cbConstruction, cbTraffic, null,
					null) + "\n\n";
			Log.e(TAG, getString(R.string.str_hazards_on_road)
							+ " : "
							+ AppUtil.getAnswer(cbConstruction, cbTraffic, null,
							null));
		}

		if (!TextUtils.isEmpty(AppUtil
				.getAnswer(cbSelf, cbOtherPerson, null, null))) {
			mailText = mailText
					+ getString(R.string.str_injuries)
					+ " : "
					+ AppUtil.getAnswer(cbSelf, cbOtherPerson, null,
					null) + "\n\n";
			Log.e(TAG, getString(R.string.str_injuries)
					+ " : "
					+ AppUtil.getAnswer(cbSelf, cbOtherPerson, null,
					null)
			);
		}
		int indexMedical = rgMedical
				.indexOfChild(view.findViewById(rgMedical
						.getCheckedRadioButtonId()));
		if (indexMedical != -1) {
			// The last line ends with a single newline rather than a blank line.
			mailText = mailText + getString(R.string.str_medical_attention)
					+ " : "
					+ AppUtil.getYesNo(getActivity(),
					indexMedical) + "\n";
			Log.e(TAG, getString(R.string.str_medical_attention)
					+ " : "
					+ AppUtil.getYesNo(getActivity(),
					indexMedical)
			);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.imgTakePic:
			// Refreshed from the adapter so the list matches what is shown before the count check.
			uriPicList = picAdapter.getItemsData();

			// At most five pictures may be attached
			if (picAdapter.getItemCount() < 5) {
				MCCApplication.sholdSendCommand =false;
				Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
				// Started on the activity, so the result reaches the host first. This fragment's
				// onActivityResult runs only if the host passes it on. The request code has to match
				// the case in onActivityResult.
				getActivity().startActivityForResult(chooseImageIntent, PICK_IMAGE_REQUEST);
			} else {
				// Five pictures are already attached, so only the limit message is shown.
				Toast.makeText(getActivity(), getString(R.string.pic_msg),
						Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent imageReturnedIntent) {
		// RESULT_OK is a static Activity constant read through the instance. Cancelled or failed
		// picks change nothing.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {

				case PICK_IMAGE_REQUEST:
					// The list becomes visible on the first returned picture and stays visible.
					recyclerPicList.setVisibility(View.VISIBLE);
					Uri imgUri = null;
					try {
						imgUri = ImagePicker.getImageFromResult(getActivity(),
								resultCode, imageReturnedIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If reading the result throws IOException, imgUri is still null when it is
					// passed to addImage.
					picAdapter.addImage(imgUri);
					break;

			}
		}
	}
}
