/*
 * Collects a driver's answers to a major-incident questionnaire, reports the incident to a server
 * over a socket and opens a mail chooser carrying a text summary and attached pictures. onResume
 * rebuilds the mail header with the current time and, when the current job loads from the
 * database, its line number. The submit click then appends the answers through getFilledData,
 * sends the incident command on a new thread and starts the mail intent. Replies come back through
 * onGetResponse, which posts message codes to the handler so that dialog and toast work run on the
 * handler's thread. Picked images go into picAdapter, which is built over uriPicList, the same
 * list the submit step attaches.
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

public class MajorIncidentFragment extends Fragment implements View.OnClickListener, SocketResponse {
    private static final String TAG = MajorIncidentFragment.class.getSimpleName();
    /**
     * Root view kept across calls to onCreateView, so inflation, initViews and the submit listener
     * run only the first time and the widgets keep their state.
     */
    private View view;
    private LinearLayout lnrMain;
    private RadioGroup rgVehicle,rgTraffic, rgMedical;
    private CheckBox cbRainy, cbFog, cbWindy, cbIcy, cbConstruction, cbTraffic, cbSelf, cbOtherPerson;
    private TextView txtSubmit;
    private JobDetailBean jobDetailBean;
    /**
     * Mail body; onResume resets it to the header, and each submit appends the answered questions
     * before sending.
     */
    private String mailText;
    private ImageView imgTakePic;
    private RecyclerView recyclerPicList;
    /**
     * Picture Uris shown in the strip and attached to the mail; onClick caps it at five entries.
     */
    private ArrayList<Uri> uriPicList;
    private PicAdapter picAdapter;
    private DBHelper dbHelper;
    /**
     * Request code that onActivityResult matches to recognise the image-picker result.
     */
    private static final int PICK_IMAGE_REQUEST = 18;

    /**
     * Code 0 hides the global progress dialog and code 1 shows the socket error toast; any other
     * code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                break;
                case 1:
                    Toast.makeText(getActivity(), getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                break;
            }
        }
    };

    /**
     * Always posts code 0 first, so the progress dialog is dismissed whatever the status; only an
     * ERROR status leads on to code 1 and the error toast.
     */
    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS)) {
        } else if (status.equals(Constants.Response.FAIL)) {
        } else if (status.equals(Constants.Response.ERROR) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_major_incident, null);
            // Created here rather than in onResume because onResume runs after onCreateView and
            // reads the current job through this helper.
            dbHelper = new DBHelper(getActivity());
            initViews();

            txtSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must run before the mail intent is built, because it appends the answers to
                    // mailText, which becomes EXTRA_TEXT.
                    getFilledData();
                    // Post-increment means the command carries the counter's current value, and
                    // the next command gets the following one; for example 7 is sent and the
                    // counter becomes 8.
                    String commandStrMajor = Communication.commandStringForIncident(AppUtil.socketCounter++,
                            Constants.CMD_INCIDENT, getString(R.string.str_major_incident));
                    // Socket I/O runs on its own thread with this fragment as the callback, so the
                    // mail chooser below opens without waiting for the reply.
                    new Thread(new SocketRunnable(commandStrMajor, MajorIncidentFragment.this)).start();

                    // Send mail with the selected pictures
                    Log.e(TAG, "Mail Text : " + mailText);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"incidents@reports.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Severity - MajorIncident, Driver# " + Preferences.getUsername());
                    i.putExtra(Intent.EXTRA_TEXT, mailText);

                    // Set single or multiple attachments
                    if (picAdapter.getItemCount() == 1) {
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_STREAM, uriPicList.get(0));
                        // Replaces the message/rfc822 type set above, so the chooser offers apps
                        // that accept images.
                        i.setType("image/*");
                    } else {
                        i.setAction(Intent.ACTION_SEND_MULTIPLE);
                        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriPicList);
                        i.setType("image/*");
                    }
                    try {
                        // Cleared before leaving for another app, as is also done before the image
                        // picker is opened.
                        MCCApplication.sholdSendCommand = false;
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    // Installed inside the click handler, so the alpha feedback only starts after
                    // the first submit; returning false leaves the touch to the normal click
                    // handling.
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
        // Reset on every resume so that a job loaded earlier cannot end up in the new mail header.
        jobDetailBean = null;
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                // Any failure here is swallowed, so jobDetailBean stays null.
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adds a Job Number line when the job has a line number; a job with a null line number
        // gets a single space instead.
        if (jobDetailBean != null) {
            mailText = getString(R.string.report_an_incident) + " - " + getString(R.string.str_major_incident) +
                    " Incident \n\nDate & Time : " +
                    Constants.incidentDateFormater.format(Calendar.getInstance().getTime()) + "\n" +
                    (jobDetailBean != null && jobDetailBean.getLineNumber() != null ? "Job Number : " + jobDetailBean.getLineNumber() : " ") +
                    "\n\n";
        } else {
            mailText = getString(R.string.report_an_incident) + " - " + getString(R.string.str_major_incident) +
                    " Incident \n\nDate & Time : " +
                    Constants.incidentDateFormater.format(Calendar.getInstance().getTime()) + "\n\n";
        }

        // The host is either OptionsScreen or is cast to IncidentReportTabActivity, so any other
        // host activity throws ClassCastException here; both branches set the header and hide the
        // tabs.
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.report_an_incident), R.color.black,
                    R.drawable.ic_logo_small_black, 0);
            ((OptionsScreen) getActivity()).setTabsVisibility(View.GONE);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.report_an_incident), R.color.black,
                    R.drawable.ic_logo_small_black, 0);
             ((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.GONE);
        }
    }


    /**
     * Binds the questionnaire widgets and sets up a horizontal picture strip that stays hidden
     * until the first image arrives.
     */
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
        LinearLayoutManager layoutManager = new LinearLayoutManager
                (getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerPicList.setLayoutManager(layoutManager);
        recyclerPicList.setVisibility(View.GONE);

        // Starts the picture list empty; since initViews runs once per cached view, pictures
        // survive later calls to onCreateView.
        uriPicList = new ArrayList<>();
        picAdapter = new PicAdapter(getActivity(), uriPicList);
        recyclerPicList.setAdapter(picAdapter);
        imgTakePic = (ImageView) view.findViewById(R.id.imgTakePic);
        imgTakePic.setOnClickListener(this);
    }

    /**
     * Appends one line to mailText for each answered question and skips unanswered ones. Radio
     * answers use the checked button's position within its group, so the first button gives 0.
     * With nothing checked, the lookup finds no child and the index is -1.
     */
    private void getFilledData() {
        // Question 1
        int indexRadio = rgVehicle.indexOfChild(view.findViewById(rgVehicle.getCheckedRadioButtonId()));
        if (indexRadio != -1) {
            Log.e(TAG, getString(R.string.str_vehicle_still_roadworthy) + " : " + AppUtil.getYesNo(getActivity(), indexRadio));
            mailText += getString(R.string.str_vehicle_still_roadworthy) + " : " + AppUtil.getYesNo(getActivity(), indexRadio) + "\n\n";
        }
        // Question 2
        if (!TextUtils.isEmpty(AppUtil.getAnswer(cbRainy, cbFog, cbWindy, cbIcy))) {
            mailText += getString(R.string.str_weather_conditions) + " : " + AppUtil.getAnswer(cbRainy, cbFog, cbWindy, cbIcy) + "\n\n";
            Log.e(TAG, getString(R.string.str_weather_conditions) + " : " + AppUtil.getAnswer(cbRainy, cbFog, cbWindy, cbIcy));
        }
        // Question 3
        int radioTraffic = rgTraffic.indexOfChild(view.findViewById(rgTraffic.getCheckedRadioButtonId()));
        // The position of the checked traffic button is turned into text by AppUtil.getTraffic, as
        // getYesNo does for the yes/no groups.
        if (radioTraffic != -1) {
            mailText += getString(R.string.str_traffic) + " : " + AppUtil.getTraffic(getActivity(), radioTraffic) + "\n\n";
            Log.e(TAG, getString(R.string.str_traffic) + " : " + AppUtil.getTraffic(getActivity(), radioTraffic));
        }
        // Question 4
        if (!TextUtils.isEmpty(AppUtil.getAnswer(cbConstruction, cbTraffic, null, null))) {
            mailText += getString(R.string.str_hazards_on_road) + " : " + AppUtil.getAnswer(cbConstruction, cbTraffic, null, null) + "\n\n";
            Log.e(TAG, getString(R.string.str_hazards_on_road) + " : " + AppUtil.getAnswer(cbConstruction, cbTraffic, null, null));
        }
        // Question 5
        if (!TextUtils.isEmpty(AppUtil.getAnswer(cbSelf, cbOtherPerson, null, null))) {
            mailText += getString(R.string.str_injuries)  + " : " + AppUtil.getAnswer(cbSelf, cbOtherPerson, null, null) + "\n\n";
            Log.e(TAG, getString(R.string.str_injuries) + " : " + AppUtil.getAnswer(cbSelf, cbOtherPerson, null, null));

        }
        // Question 6
        int indexMedical = rgMedical.indexOfChild(view.findViewById(rgMedical.getCheckedRadioButtonId()));
        // The last answer ends with a single newline, whereas the earlier ones add a blank line
        // after them.
        if(indexMedical != -1){
            mailText += getString(R.string.str_medical_attention) + " : " + AppUtil.getYesNo(getActivity(), indexMedical) + "\n";
            Log.e(TAG, getString(R.string.str_medical_attention) + " : " + AppUtil.getYesNo(getActivity(), indexMedical));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgTakePic :
                // Allows five pictures: with four already picked the picker opens, but at five the
                // limit toast is shown instead.
                if (uriPicList.size() < 5) {
                    MCCApplication.sholdSendCommand = false;
                    Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
                    // Started through the host activity with PICK_IMAGE_REQUEST, which
                    // onActivityResult checks for.
                    getActivity().startActivityForResult(chooseImageIntent, PICK_IMAGE_REQUEST);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pic_msg), Toast.LENGTH_LONG).show();
                }
            break;
            default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PICK_IMAGE_REQUEST:
                // Cancelled or failed picks change nothing; on success the strip is made visible
                // and ImagePicker turns the result intent into a Uri for the adapter.
                if (resultCode == Activity.RESULT_OK) {
                    recyclerPicList.setVisibility(View.VISIBLE);
                    Uri imgUri = null;
                    try {
                        imgUri = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    picAdapter.addImage(imgUri);
                }
            break;
            default:
            break;
        }
    }


}
