/*
 * Shows the delivery choices for the current job as four buttons and routes the driver onward from
 * them. Three buttons push a follow-up fragment onto the host activity's current tab, while the
 * next-day button sends a redelivery command over a socket on a background thread. The socket
 * result comes back through onGetResponse, which posts message codes to the handler so that the
 * progress dialog, error toast and completion dialog run on the handler's thread rather than the
 * socket thread. Confirming that dialog marks the job completed in the database, clears the stored
 * current job and restarts at the main menu. The job and its detail bean are reloaded from
 * preferences and the database in each onResume.
 */
package com.ixronix.phase2.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.io.IOException;

public class DeliveryJobFragment extends Fragment implements View.OnClickListener,SocketResponse{
    private View view;
    private DBHelper dbHelper;
    Button btnAthToLeave,btnObtainSign,btnReturnToSender,btnDeliveryNextDay;
    private CurrentJob currentJob=null;
    private JobDetailBean jobDetailBean;
    /**
     * Records which follow-up was last opened: "1" photo, "2" signature, "3" return reason, "0"
     * none yet. It is static, so every instance of this fragment shares it; onSaveInstanceState
     * writes it to the bundle that onViewStateRestored reads back.
     */
    private static String sendFrag="0";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so when the fragment comes back from
        // the back stack the same buttons and listeners are returned; dbHelper is created only on
        // that first pass, before onResume needs it.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_delivery_parcel_task, null);
            dbHelper=new DBHelper(getActivity());
            initViews();
        }
        return view;
    }
    private void initViews(){
        btnAthToLeave=(Button)view.findViewById(R.id.btnAthToLeave);
        btnObtainSign=(Button)view.findViewById(R.id.btnObtainSign);
        btnReturnToSender=(Button)view.findViewById(R.id.btnReturnToSender);
        btnDeliveryNextDay=(Button)view.findViewById(R.id.btnDeliveryNextDay);
        btnAthToLeave.setOnClickListener(this);
        btnObtainSign.setOnClickListener(this);
        btnReturnToSender.setOnClickListener(this);
        btnDeliveryNextDay.setOnClickListener(this);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sendFrag",sendFrag);
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (Preferences.getCurrentJob() != null) {
                currentJob = Preferences.getCurrentJob();
                // When no current job is stored or the lookup throws, jobDetailBean keeps its
                // previous value (null the first time) and the exception is only printed.
                jobDetailBean=dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The first button is shown only when the job detail has a non-empty ATL value, so a job
        // without one offers just the other three choices.
        if(jobDetailBean==null||TextUtils.isEmpty(jobDetailBean.getATL())){
            btnAthToLeave.setVisibility(View.GONE);
        }else {
            btnAthToLeave.setVisibility(View.VISIBLE);
        }
        // Header and tabs belong to whichever tab activity hosts this fragment; any host that is
        // not an OptionsScreen is cast to IncidentReportTabActivity.
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.deliver_parcel),
                    Color.BLACK, R.drawable.ic_logo_small_black, 0);
            ((OptionsScreen) getActivity()).setTabsVisibility(View.VISIBLE);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(
                    getString(R.string.deliver_parcel), Color.BLACK,
                    R.drawable.ic_logo_small_black,0);
            ((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After a restore, reopens the photo or signature fragment if that was the last choice
        // recorded in sendFrag; "3" and "0" reopen nothing. Both branches go through
        // IncidentReportTabActivity.
        if(savedInstanceState!=null&&savedInstanceState.getString("sendFrag")!=null){
            if(savedInstanceState.getString("sendFrag").equalsIgnoreCase("1")){
                ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab,
                        new TakePhotoFragment(),false,true);
            }else if(savedInstanceState.getString("sendFrag").equalsIgnoreCase("2")){
                ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab,
                        new ObtainSignFragment(),false,true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAthToLeave:
                if (getActivity() instanceof OptionsScreen) {
                    ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab,
                            new TakePhotoFragment(),false,true);
                } else {
                    ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab,
                            new TakePhotoFragment(),false,true);
                }
                // Set after the push so a later state save remembers that the photo step was
                // opened.
                sendFrag="1";
                break;
            case R.id.btnObtainSign:
                if (getActivity() instanceof OptionsScreen) {
                    ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab,
                            new ObtainSignFragment(),false,true);
                } else {
                    ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab,
                            new ObtainSignFragment(),false,true);
                }
                sendFrag="2";
                break;
            case R.id.btnReturnToSender:
                if (getActivity() instanceof OptionsScreen) {
                    ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab,
                            new ReasonReaturnOrderFragment(),false,true);
                } else {
                    ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab,
                            new ReasonReaturnOrderFragment(),false,true);
                }
                sendFrag="3";
                break;
            case R.id.btnDeliveryNextDay:
                // The next-day choice needs a network connection; without one only a toast is
                // shown and nothing is sent.
                if(AppUtil.isInternetConnection()) {
                    MCCApplication.getApp().showProgressDialog(getActivity(), "Loading...");
                    // Position is sent as "lat;lon", or just ";" when unknown
                    String commandStr;
                    if(MCCApplication.getApp().getGpsTracker().canGetLocation()){
                        Location location=MCCApplication.getApp().getGpsTracker().getLocation();
                        if(location!=null){
                            // AppUtil.socketCounter is read and then incremented, so each command
                            // built here takes the next counter value. Example: latitude 51.5 and
                            // longitude -0.12 give the position string "51.5;-0.12".
                            commandStr=Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_REDELIVERY,
                                    currentJob.getCurrentJobNumber(), location.getLatitude()+";"+location.getLongitude());
                        }else {
                            // The tracker can report that location is available yet return null,
                            // so this falls back to the same empty position as the branch below.
                            commandStr=Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_REDELIVERY,
                                    currentJob.getCurrentJobNumber(), ";");
                        }
                    }else {
                        commandStr=Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_REDELIVERY,
                                currentJob.getCurrentJobNumber(), ";");
                    }
                    // The socket call runs off the main thread and reports back through
                    // onGetResponse on this fragment; the progress dialog shown above stays up
                    // until that callback posts message 0.
                    new Thread(new SocketRunnable(commandStr, this)).start();
                }else {
                    Toast.makeText(getActivity(),getString(R.string.no_internet_connection),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that built this fragment: 0 hides the progress dialog, 1 shows the socket error toast, 2
     * shows the completion dialog.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(getActivity(),getString(R.string.socket_error),Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());
                    alertDialogBuilder.setTitle(getActivity().getString(R.string.app_name));
                    // The dialog cannot be cancelled by Back or an outside touch, so the driver
                    // has to press Ok, which is the path from here into sendToMainMenu.
                    alertDialogBuilder
                            .setMessage("Your current job is completed.")
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            sendToMainMenu();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    break;

            }
        }
    };
    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // Message 0 is posted first for every status, so the progress dialog is hidden before any
        // toast or dialog. SUCCESS and FAIL both lead to the completion dialog; ERROR gives the
        // error toast, and any other status only hides the progress.
        handler.sendEmptyMessage(0);
        if(status.equals(Constants.Response.SUCCESS)||status.equals(Constants.Response.FAIL)){
            handler.sendEmptyMessage(2);
        }else if(status.equals(Constants.Response.ERROR)){
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Marks the current job COMPLETED and deletes its detail rows using the job number still held
     * in currentJob, then clears the stored job; an IOException while clearing is only printed and
     * navigation still happens.
     */
    public void sendToMainMenu(){
        dbHelper.updateJobStatus(currentJob.getCurrentJobNumber(), String.valueOf(Constants.JobStatus.COMPLETED));
        dbHelper.deleteJobDetail(currentJob.getCurrentJobNumber());
        try {
            Preferences.setCurrentJob(null);
        }catch (IOException e){
            e.printStackTrace();
        }
        Intent intentMainMenu=new Intent(getActivity(), MainMenuActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the main menu the root of a fresh task, so Back
        // cannot return to this job's screens.
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentMainMenu);
    }
}
