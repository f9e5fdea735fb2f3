/*
 * Shows three incident-type buttons and, when a connection is available, pushes the matching
 * report screen onto the current tab of the host activity. The host must be OptionsScreen or
 * IncidentReportTabActivity. onResume loads the current job's details from the database and sets
 * the header title. onClick records the chosen type in sendIncident before it navigates. Socket
 * replies arrive through onGetResponse, which posts message codes to the handler so that hiding
 * the progress dialog or showing a socket error toast happens on the main thread.
 */
package com.ixronix.phase2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.utils.AppUtil;

public class IncidentReportFragment extends Fragment implements View.OnClickListener, SocketResponse {
    /**
     * Details of the current job, reloaded on each resume. It keeps its previous value when no
     * current job is stored or the lookup throws.
     */
    private JobDetailBean jobDetailBean;
    private View view;
    private Button btnNearMiss, btnMinorIncident, btnMajorIncident;
    private DBHelper dbHelper;
    /**
     * Label of the last type chosen in onClick, compared case-insensitively in onGetResponse. It
     * stays null until a button is pressed while a connection is available.
     */
    private String sendIncident;

    public IncidentReportFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again when the fragment's view is
        // recreated, for example when coming back from the back stack. Inflation, the database
        // helper and the click listeners are therefore set up once per instance.
        if (view == null) {
            // Inflating with a null parent means no layout parameters from the container are
            // applied to the root view.
            view = inflater.inflate(R.layout.frag_incident_report, null);
            dbHelper = new DBHelper(getActivity());
            btnNearMiss = (Button) view.findViewById(R.id.btnNearMiss);
            btnMinorIncident = (Button) view.findViewById(R.id.btnMinorIncident);
            btnMajorIncident = (Button) view.findViewById(R.id.btnMajorIncident);
            btnNearMiss.setOnClickListener(this);
            btnMinorIncident.setOnClickListener(this);
            btnMajorIncident.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any exception during the lookup is printed and swallowed. The screen still shows,
            // using whatever jobDetailBean held before.
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any host other than OptionsScreen is cast to IncidentReportTabActivity, so this fragment
        // must only be placed in one of these two activities. Both get the same title and visible
        // tabs.
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.report_an_incident), R.color.black, R.drawable.ic_logo_small_black, 0);
            ((OptionsScreen) getActivity()).setTabsVisibility(View.VISIBLE);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.report_an_incident), R.color.black, R.drawable.ic_logo_small_black, 0);
            ((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // All three cases follow the same steps: check for a connection, record the type, then
        // push the matching report fragment onto the host's current tab with the same two flags.
        // Without a connection only a toast is shown, and sendIncident keeps its old value.
        switch (v.getId()) {
            case R.id.btnNearMiss:
                if (AppUtil.isInternetConnection()) {
                    // Remembers the chosen type so onGetResponse can tell which report a reply
                    // belongs to. Navigation goes through whichever of the two hosts shows it.
                    sendIncident = getString(R.string.str_near_miss);
                    if (getActivity() instanceof OptionsScreen) {
                        ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab, new NearMissFragment(), false, true);
                    } else {
                        ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab, new NearMissFragment(), false, true);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnMinorIncident:
                if (AppUtil.isInternetConnection()) {
                    sendIncident = getString(R.string.str_minor_incident);
                    if (getActivity() instanceof OptionsScreen) {
                        ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab, new MinorIncidentFragment(), false, true);
                    } else {
                        ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab, new MinorIncidentFragment(), false, true);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnMajorIncident:
                if (AppUtil.isInternetConnection()) {
                    sendIncident = getString(R.string.str_major_incident);
                    if (getActivity() instanceof OptionsScreen) {
                        ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab, new MajorIncidentFragment(), false, true);
                    } else {
                        ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab, new MajorIncidentFragment(), false, true);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The handler is created on the main thread with no explicit Looper, so messages posted from
     * onGetResponse are dispatched on that thread. Code 0 hides the app-wide progress dialog, code
     * 1 shows the socket error toast, and other codes are ignored.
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

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // The progress dialog is hidden first, whatever the status, before any error toast is
        // queued. The handler dispatches messages in the order they were sent.
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            if (sendIncident.equalsIgnoreCase(getString(R.string.str_near_miss))) {
            } else if (sendIncident.equalsIgnoreCase(getString(R.string.str_minor_incident))) {
            }
        } else if (status.equals(Constants.Response.ERROR) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(1);
        }
    }
}
