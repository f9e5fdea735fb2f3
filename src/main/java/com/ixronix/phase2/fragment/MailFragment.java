/*
 * Lists the stored mails from the database and opens a MailDetailFragment for the tapped one,
 * marking it read first. On every resume the list is reloaded and a fresh adapter is set, so a
 * status change made by a tap shows after returning from the detail screen. onResume also sets the
 * header title, adding the job line number only under OptionsScreen when a job with a non-empty
 * line number is loaded.
 */
package com.ixronix.phase2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.adapter.MailAdapter;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.bean.MailBean;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;

import java.util.ArrayList;

public class MailFragment extends Fragment {
    /**
     * Static, so every instance shares one reference, and each resume replaces it.
     */
    private static ArrayList<MailBean> mailList;
    private View view;
    private DBHelper dbHelper;
    private ListView lstMail;
    private MailAdapter mailAdapter;
    private TextView txtNoMail;
    private JobDetailBean jobDetailBean;

    public MailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and the click listener are set up once per instance. The list contents are
        // filled in onResume, not here.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_mail, null);
            dbHelper = new DBHelper(getActivity());
            lstMail = (ListView) view.findViewById(R.id.lstMail);
            txtNoMail = (TextView) view.findViewById(R.id.txtNoMail);
            lstMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The mail is taken from the adapter, so it matches the list last loaded in
                    // onResume.
                    MailBean mailBean = (MailBean) parent.getItemAtPosition(position);

                    //update db
                    dbHelper.updateMail(Integer.parseInt(mailBean.getMailId()), Constants.MAIL_STATUS.TRUE.toString());

                    MailDetailFragment mailDetailFragment = new MailDetailFragment();
                    Bundle bundle = new Bundle();
                    // MailDetailFragment reads the bean back with the same "mail" key, so the two
                    // keys must stay equal.
                    bundle.putSerializable("mail", mailBean);
                    mailDetailFragment.setArguments(bundle);

                    if (getActivity() instanceof OptionsScreen) {
                        ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab, mailDetailFragment, false, true);
                    } else {
                        ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab, mailDetailFragment, false, true);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset so that a job from an earlier resume cannot reach the title when no current job is
        // stored or the lookup throws.
        jobDetailBean = null;
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getActivity() instanceof OptionsScreen) {

            if (jobDetailBean != null && !TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
                ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.message) + " Job #" + jobDetailBean.getLineNumber(), R.color.black, R.drawable.ic_logo_small_black, 0);
            } else {
                ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black, 0);
            }
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black, 0);
        }
        mailList = dbHelper.getAllMailDetailBeans();
        mailAdapter = new MailAdapter(getActivity(), mailList);
        lstMail.setAdapter(mailAdapter);
        // An empty result hides the list and shows the no-mail text, and any other result does the
        // reverse, so exactly one of the two views is visible.
        if (mailList.size() == 0) {
            lstMail.setVisibility(View.GONE);
            txtNoMail.setVisibility(View.VISIBLE);
        } else {
            lstMail.setVisibility(View.VISIBLE);
            txtNoMail.setVisibility(View.GONE);
        }
    }


}
