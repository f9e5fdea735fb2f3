/*
 * Lists fixed job queries, each a numeric code with a label, and acts on a tap in one of two ways.
 * Codes 400, 801, 803 and 600 are sent straight to the server as a query command that carries the
 * current job's line number, on a new thread with this fragment as the SocketResponse callback.
 * Any other code opens InnerQueryFragment on the host's current tab, passing the query name.
 * onResume loads the current job's detail from the database, and that record both labels the
 * header and supplies the line number for sends. Replies go through onGetResponse and the Handler:
 * first the progress dialog is hidden, then a toast or a dialog is shown.
 */
package com.ixronix.phase2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.adapter.QueryAdapter;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.bean.QueryBean;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.util.ArrayList;

public class QueryFragment extends Fragment implements View.OnClickListener, SocketResponse {
    private static final String TAG = QueryFragment.class.getSimpleName();

    //region Other Objects
    private View view;
    /**
     * Created once with the view; onResume relies on onCreateView having run first to use it.
     */
    private DBHelper dbHelper;

    private ProgressDialog progressDialog;

    private ArrayList<QueryBean> queries;
    private QueryAdapter queryAdapter;
    /**
     * Stays null when there is no current job or the lookup throws; the direct-send path reads its
     * line number, so sending a query relies on onResume having found a job.
     */
    private JobDetailBean jobDetailBean;
    //endregion

    //region Widgets
    private ListView lstQuery;
    //endregion

    //region Overrided Methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_query, null);

            dbHelper = new DBHelper(getActivity());

            lstQuery = (ListView) view.findViewById(R.id.lstQuery);
            createData();

            queryAdapter = new QueryAdapter(getActivity(), queries);
            lstQuery.setAdapter(queryAdapter);

            lstQuery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    QueryBean query = queries.get(position);
                    // Only these four codes go straight to the server; the other seven entries in
                    // createData lead to a second screen instead.
                    if (query.getQueryNumber() == 400 ||
                            query.getQueryNumber() == 801 ||
                            query.getQueryNumber() == 803 ||
                            query.getQueryNumber() == 600) {
                        if (AppUtil.isInternetConnection()) {
                            // The code becomes a string by concatenation, so query 801 is sent as
                            // "801", together with the line number of the current job.
                            String commandStr = Communication.commandStringForQuery(AppUtil.socketCounter++, Constants.CMD_QUERY, query.getQueryNumber() + "", jobDetailBean.getLineNumber());
                            new Thread(new SocketRunnable(commandStr, QueryFragment.this)).start();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        InnerQueryFragment innerQueryFragment = new InnerQueryFragment();
                        Bundle bundle = new Bundle();
                        // The label, such as "Futile", is passed rather than the numeric code,
                        // under the key "queryType".
                        bundle.putSerializable("queryType", query.getQueryName());
                        innerQueryFragment.setArguments(bundle);

                        // The inner screen is pushed onto whichever tab is current in the host,
                        // and any host that is not OptionsScreen is cast to
                        // IncidentReportTabActivity.
                        if (getActivity() instanceof OptionsScreen) {
                            ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab, innerQueryFragment, false, true);
                        } else {
                            ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab, innerQueryFragment, false, true);
                        }
                    }
                }
            });
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // When there is no current job the previous jobDetailBean is not cleared, so the
            // header and sends keep using the last job loaded.
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The title is the query string followed by " Job #" and the line number, so line number
        // 12 gives the query text plus " Job #12".
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.query) + (jobDetailBean != null ? " Job #" + jobDetailBean.getLineNumber() : ""), R.color.black, R.drawable.ic_logo_small_black, 0);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.query) + (jobDetailBean != null ? " Job #" + jobDetailBean.getLineNumber() : ""), R.color.black, R.drawable.ic_logo_small_black, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
    //endregion

    //region Private Methods
    private void createData() {
        // The list order here is the display order; the codes are not sorted.
        queries = new ArrayList<>();
        queries.add(new QueryBean(400, "Job not ready"));
        queries.add(new QueryBean(808, "Futile"));
        queries.add(new QueryBean(41, "Incorrect vehicle"));
        queries.add(new QueryBean(821, "Vehicle upgrade needed"));
        queries.add(new QueryBean(811, "More information needed"));
        queries.add(new QueryBean(800, "Wrong pick up address"));
        queries.add(new QueryBean(802, "Wrong delivery address"));
        queries.add(new QueryBean(801, "No one at pickup"));
        queries.add(new QueryBean(803, "No one at delivery, not safe to leave"));
        queries.add(new QueryBean(310, "No one at delivery, safe to leave"));
        queries.add(new QueryBean(600, "Cancel last query"));
    }
    //endregion

    //region Handler
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // A reply that comes after the driver left the screen only hides the progress dialog.
            if (msg.what != 0 && !isAdded()) return;
            switch (msg.what) {
                case 0: //Progress Dialog Hide Code
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1: //Error
                    Toast.makeText(getActivity(), getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
                case 2: //Success Or Failed
                    // The same text is shown whether the server answered SUCCESS or FAIL.
                    DisplayDialog displayDialog = new DisplayDialog(getActivity(), "Job Query has been sent.");
                    displayDialog.displayDialog();
                    break;

            }
        }
    };
    //endregion

    //region SocketResponse
    @Override
    public void onGetResponse(Constants.Response status, final String command, final String responce) {
        // Message 0 is posted before the result message, so the progress dialog is gone before the
        // dialog or toast appears; a status other than the three checked below only hides it.
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(2);
        } else if (status.equals(Constants.Response.ERROR)) {
            handler.sendEmptyMessage(1);
        }
    }
    //endregion
}
