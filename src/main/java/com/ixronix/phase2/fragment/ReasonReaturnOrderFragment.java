/*
 * Shows a static layout for the reason an order is returned and has no click handling of its own.
 * On each resume it looks up the current job's detail to put the job's line number in the header
 * title, and it hides the host activity's tabs.
 */
package com.ixronix.phase2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;

public class ReasonReaturnOrderFragment extends Fragment {
    private View view;
    private DBHelper dbHelper;
    private JobDetailBean jobDetailBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_reason_return_order, null);
            // Created only together with the view, and onResume, which runs after onCreateView,
            // uses it for the job lookup.
            dbHelper = new DBHelper(getActivity());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A failed lookup is only printed, and with no current job the previous jobDetailBean is
        // kept, so the header may show the last job loaded or no job number.
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tabs are set to GONE on every resume, and nothing in this file shows them again.
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.rts) + (jobDetailBean != null ? " Job #" + jobDetailBean.getLineNumber() : ""), R.color.black, R.drawable.ic_logo_small_black, 0);
            ((OptionsScreen) getActivity()).setTabsVisibility(View.GONE);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.rts) + (jobDetailBean != null ? " Job #" + jobDetailBean.getLineNumber() : ""), R.color.black, R.drawable.ic_logo_small_black, 0);
            ((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.GONE);
        }
    }
}
