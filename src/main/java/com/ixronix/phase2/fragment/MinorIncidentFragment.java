/*
 * Collects a driver's answers about a minor incident from radio groups and check boxes, plus
 * picked images, and builds an email body from them. onResume rebuilds the mail header each time
 * the fragment resumes, adding the current job's line number when the database yields one. When
 * Submit is tapped, getFilledData appends a line for each answered question. Submit then sends an
 * incident command over a socket on a new thread and opens a mail chooser carrying the text and
 * image URIs. Socket results come back through onGetResponse and are passed to the handler as
 * message codes.
 */
package com.ixronix.phase2.fragment;

import android.app.Activity;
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

public class MinorIncidentFragment extends Fragment implements View.OnClickListener, SocketResponse {

    private static final String TAG = MinorIncidentFragment.class.getSimpleName();
    private final static int PICK_IMAGE_REQUEST = 18;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and the listeners are
     * attached only once per fragment instance.
     */
    private View view;
    private LinearLayout lnrMain;
    private RadioGroup rgVehicle, rgTraffic, rgMedical;
    private CheckBox cbRainy, cbFog, cbWindy, cbIcy, cbConstruction, cbTraffic, cbSelf, cbOtherPerson;
    private ArrayList<Uri> uriPicList;
    private ImageView imgTakePic;
    private RecyclerView recyclerPicList;
    private PicAdapter picAdapter;
    private TextView txtSubmit;
    /**
     * Set to a fresh header by onResume and then extended by getFilledData, so it keeps growing
     * with each Submit until the next onResume rebuilds it.
     */
    private String mailText;
    private DBHelper dbHelper;
    private JobDetailBean jobDetailBean;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. Overriding dispatchMessage handles every message directly: code 0
     * hides the progress dialog and code 1 shows the socket error toast.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;

                case 1:
                    Toast.makeText(getActivity(), getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // Every response, whatever its status, first posts 0 so the progress dialog is hidden.
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS)) {

        } else if (status.equals(Constants.Response.FAIL)) {

        } else if (status.equals(Constants.Response.ERROR)) {
            // ERROR also posts 1, so the error toast is raised on the handler's thread rather than
            // the calling thread.
            handler.sendEmptyMessage(1);
        } else if (status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(1);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout and wires it up. Later calls return the same
        // view with its existing selections and pictures.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_minor_incident, null);
            dbHelper = new DBHelper(getActivity());
            initViews();
            txtSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs before the command and the intent are built, so the mail body already
                    // holds the answers.
                    getFilledData();
                    // The post-increment passes the current counter value and then raises it, so
                    // each Submit's command gets the next number.
                    String commandStrMinor = Communication.commandStringForIncident(AppUtil.socketCounter++,
                            Constants.CMD_INCIDENT, getString(R.string.str_minor_incident));
                    // This fragment is passed to SocketRunnable as the SocketResponse callback.
                    new Thread(new SocketRunnable(commandStrMinor, MinorIncidentFragment.this)).start();

                    Log.e(TAG, "Mail Text : " + mailText);

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.EMAIL_RECIPIENT});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Severity - MinorIncident, Driver# " + Preferences.getUsername());
                    i.putExtra(Intent.EXTRA_TEXT, mailText);
                    // With exactly one item, a single Uri is sent with ACTION_SEND. With zero or
                    // several items, ACTION_SEND_MULTIPLE carries the whole list, which may be
                    // empty. This relies on the adapter count matching uriPicList.
                    if (picAdapter.getItemCount() == 1) {
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_STREAM, uriPicList.get(0));
                        i.setType("image/*");
                    } else {
                        i.setAction(Intent.ACTION_SEND_MULTIPLE);
                        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriPicList);
                        i.setType("image/*");
                    }
                    try {
                        // Cleared before another app is launched, the same as on the image-picker
                        // path in onClick.
                        MCCApplication.sholdSendCommand = false;
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    // This listener is attached only inside the click handler, so the fade
                    // animation applies from the second press onward. Returning false leaves the
                    // event unconsumed, so clicks still fire.
                    txtSubmit.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    txtSubmit.startAnimation(AppUtil.decreaseAlpha());
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    txtSubmit.startAnimation(AppUtil.increaseAlpha());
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
        // Cleared first, so a job found on an earlier resume is not reused when there is no
        // current job now or the lookup throws.
        jobDetailBean = null;
        try {
            // Any failure while looking up the job leaves jobDetailBean null.
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                // The job details are looked up in the database by the current job number.
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mail header with the current date & time and, if known, the job number
        if (jobDetailBean != null) {
            // The inner null check always passes here. The job line depends only on getLineNumber:
            // if it is non-null the header ends with "Job Number : " plus that value and two
            // newlines; otherwise it ends with a single space and two newlines.
            mailText = getString(R.string.report_an_incident) + " - " + getString(R.string.str_minor_incident) + " Incident \n\n" +
                    "Date & Time : " + Constants.incidentDateFormater.format(Calendar.getInstance().getTime()) + "\n" +
                    (jobDetailBean != null ? (jobDetailBean.getLineNumber() != null ? "Job Number : " + jobDetailBean.getLineNumber() : " ") : " ") +
                    "\n" +
                    "\n";
        } else {
            mailText = getString(R.string.report_an_incident) + " - " + getString(R.string.str_minor_incident) + " Incident \n\n" +
                    "Date & Time : " + Constants.incidentDateFormater.format(Calendar.getInstance().getTime()) + "\n\n";
        }
        // Any host other than OptionsScreen is cast to IncidentReportTabActivity, so another host
        // activity would throw ClassCastException. Both branches set the same header and hide the
        // tabs.
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.report_an_incident), R.color.black, R.drawable.ic_logo_small_black, 0);
            ((OptionsScreen) getActivity()).setTabsVisibility(View.GONE);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.report_an_incident), R.color.black, R.drawable.ic_logo_small_black, 0);
            ((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.GONE);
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
        recyclerPicList = (RecyclerView) view.findViewById(R.id.recyclerPicList);
        // A horizontal thumbnail strip, kept hidden until onActivityResult receives its first OK
        // result.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerPicList.setLayoutManager(layoutManager);
        recyclerPicList.setVisibility(View.GONE);
        uriPicList = new ArrayList<>();
        // The adapter is given uriPicList, which onClick checks for the picture limit and Submit
        // attaches to the mail.
        picAdapter = new PicAdapter(getActivity(), uriPicList);
        recyclerPicList.setAdapter(picAdapter);
        imgTakePic = (ImageView) view.findViewById(R.id.imgTakePic);
        // Only the picture button routes to this fragment's onClick; Submit has its own anonymous
        // listener.
        imgTakePic.setOnClickListener(this);

    }

    private void getFilledData() {

        // With nothing checked, getCheckedRadioButtonId is -1, findViewById(-1) returns null, and
        // indexOfChild(null) is -1, so the question is skipped. Otherwise the child position is
        // used, for example 0 for the first button, and is mapped through AppUtil.getYesNo.
        int indexVehicle = rgVehicle.indexOfChild(view.findViewById(rgVehicle.getCheckedRadioButtonId()));
        if (indexVehicle != -1) {
            Log.e(TAG, getString(R.string.str_vehicle_still_roadworthy) + " : " + AppUtil.getYesNo(getActivity(), indexVehicle));
            mailText = mailText + getString(R.string.str_vehicle_still_roadworthy) + " : " + AppUtil.getYesNo(getActivity(), indexVehicle) + "\n\n";
        }

        // An empty answer from AppUtil.getAnswer means no box is ticked, so the whole weather line
        // is left out. The answer is computed once for the test, once for the mail and once for
        // the log.
        if (!TextUtils.isEmpty(AppUtil.getAnswer(cbRainy, cbFog, cbWindy, cbIcy))) {
            mailText = mailText + getString(R.string.str_weather_conditions) + " : " + AppUtil.getAnswer(cbRainy, cbFog, cbWindy, cbIcy) + "\n\n";
            Log.e(TAG, getString(R.string.str_weather_conditions) + " : " + AppUtil.getAnswer(cbRainy, cbFog, cbWindy, cbIcy));
        }

        int indexTraffic = rgTraffic.indexOfChild(view.findViewById(rgTraffic.getCheckedRadioButtonId()));
        if (indexTraffic != -1) {
            mailText = mailText + getString(R.string.str_traffic) + " : " + AppUtil.getTraffic(getActivity(), indexTraffic) + "\n\n";
            Log.e(TAG, getString(R.string.str_traffic) + " : " + AppUtil.getTraffic(getActivity(), indexTraffic));
        }

        // Only two check boxes are passed, with null in the two remaining slots.
        if (!TextUtils.isEmpty(AppUtil.getAnswer(cbConstruction, cbTraffic, null, null))) {
            mailText = mailText + getString(R.string.str_hazards_on_road) + " : " + AppUtil.getAnswer(cbConstruction, cbTraffic, null, null) + "\n\n";
            Log.e(TAG, getString(R.string.str_hazards_on_road) + " : " + AppUtil.getAnswer(cbConstruction, cbTraffic, null, null));
        }

        if (!TextUtils.isEmpty(AppUtil.getAnswer(cbSelf, cbOtherPerson, null, null))) {
            mailText = mailText + getString(R.string.str_injuries) + " : " + AppUtil.getAnswer(cbSelf, cbOtherPerson, null, null) + "\n\n";
            Log.e(TAG, getString(R.string.str_injuries) + " : " + AppUtil.getAnswer(cbSelf, cbOtherPerson, null, null));
        }

        int indexMedical = rgMedical.indexOfChild(view.findViewById(rgMedical.getCheckedRadioButtonId()));
        if (indexMedical != -1) {
            // The last answer ends with a single newline, while each earlier one ends with a blank
            // line.
            mailText = mailText + getString(R.string.str_medical_attention) + " : " + AppUtil.getYesNo(getActivity(), indexMedical) + "\n";
            Log.e(TAG, getString(R.string.str_medical_attention) + " : " + AppUtil.getYesNo(getActivity(), indexMedical));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgTakePic:
                // Pictures are refused once uriPicList holds five entries; the limit toast is
                // shown instead.
                if (uriPicList.size() < 5) {
                    MCCApplication.sholdSendCommand = false;
                    Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
                    // Started on the hosting activity rather than the fragment, so the activity
                    // receives the result with PICK_IMAGE_REQUEST unchanged.
                    getActivity().startActivityForResult(chooseImageIntent, PICK_IMAGE_REQUEST);
                } else
                    Toast.makeText(getActivity(), getString(R.string.pic_msg), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored. Any OK result for this request makes the strip
        // visible before the image is read.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_REQUEST:
                    recyclerPicList.setVisibility(View.VISIBLE);
                    Uri imgUri = null;
                    try {
                        // If reading the result throws IOException, imgUri stays null, and that
                        // null is still passed to addImage.
                        imgUri = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    picAdapter.addImage(imgUri);
                    break;
            }
        }
    }

}
