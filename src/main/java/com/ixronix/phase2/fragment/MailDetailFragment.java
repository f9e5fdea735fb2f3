/*
 * Shows one mail's header, content and time, taken from the MailBean that MailFragment puts into
 * the arguments under the "mail" key, and sets the header title on each resume. The title includes
 * the current job's line number only when the host is OptionsScreen and a job with a non-empty
 * line number is loaded.
 */
package com.ixronix.phase2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.bean.MailBean;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;

public class MailDetailFragment extends Fragment {
    private View view;
    private DBHelper dbHelper;
    private TextView txtMailHeader, txtMailContent, txtMailTime;
    private JobDetailBean jobDetailBean;

    public MailDetailFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text views are filled once per instance from the arguments, and the cached view is
        // returned on later calls.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_mail_display, null);
            dbHelper = new DBHelper(getActivity());
            txtMailHeader = (TextView) view.findViewById(R.id.txtMailheader);
            txtMailContent = (TextView) view.findViewById(R.id.txtMailContent);
            txtMailTime = (TextView) view.findViewById(R.id.txtmailTime);

            // Getting the Passed MailBean
            MailBean selectedMail = (MailBean) getArguments().getSerializable("mail");

            txtMailHeader.setText(selectedMail.getMailHeader());
            txtMailContent.setText(selectedMail.getMailContent());
            txtMailTime.setText(selectedMail.getMailTime());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that a job loaded on an earlier resume does not stay in the title when
        // no current job is stored or the lookup fails.
        jobDetailBean = null;
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any other host is cast to IncidentReportTabActivity, which always gets the plain message
        // title without a job number.
        if (getActivity() instanceof OptionsScreen) {
            if (jobDetailBean != null && !TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
                ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.message) + " Job #" + jobDetailBean.getLineNumber(), R.color.black, R.drawable.ic_logo_small_black, 0);
            } else {
                ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black, 0);
            }
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black, 0);
        }
    }
}
