/*
 * Shows a fixed list of predefined driver messages and sends the tapped one to the server as a PDM
 * command. A tap first runs the network check, then builds the command with the next value of the
 * shared socket counter and runs a SocketRunnable on a new thread, passing this fragment as the
 * SocketResponse callback. onGetResponse turns each reply status into numbered messages for the
 * Handler, which does the UI work on the looper of the thread that built the fragment. The view is
 * inflated only once and kept, so the list, adapter and click listener survive later onCreateView
 * calls.
 */
package com.ixronix.phase2.fragment;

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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.util.ArrayList;

public class PdmFragment extends Fragment implements View.OnClickListener, SocketResponse {
    private static final String TAG = PdmFragment.class.getSimpleName();

    //region Widgets
    private ListView lstPdm;
    private TextView txtName;
    //endregion

    //region Other Objects
    private View view;

    /**
     * Filled by createData before the adapter is made; the adapter and the click listener both
     * read this list, so a row position is also an index into it.
     */
    private ArrayList<String> pdmList;
    //endregion

    //region Override Methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment coming back from the back stack gets onCreateView again; reusing the saved
        // view keeps the list, adapter and listener that were built the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_query, null);

            lstPdm = (ListView) view.findViewById(R.id.lstQuery);
            txtName = (TextView) view.findViewById(R.id.txtName);

            txtName.setText(getResources().getString(R.string.pdm_full));
            // Must run before the adapter is built, because the adapter wraps pdmList and would
            // otherwise get null.
            createData();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_item_pre_define_msg, R.id.txtPdm, pdmList);
            lstPdm.setAdapter(adapter);

            lstPdm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    String name = pdmList.get(position);

                    if (AppUtil.isInternetConnection()) {
                        // The post-increment sends the current counter value and then raises it,
                        // so with the counter at 5 this command carries 5 and the next send from
                        // any screen carries 6.
                        String commandStr = Communication.commandStringForPdm(AppUtil.socketCounter++, Constants.CMD_PDM, name);
                        // Each tap starts its own thread, so two quick taps send two separate
                        // commands and lead to two replies.
                        new Thread(new SocketRunnable(commandStr, PdmFragment.this)).start();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        return view;
    }

    //region Create Data
    private void createData() {
        pdmList = new ArrayList<>();
        pdmList.add("Go or StandBy");
        pdmList.add("At Start Location");
        pdmList.add("Clear Long time");
        pdmList.add("Held up at Pup");
        pdmList.add("Held up at Del");
        pdmList.add("Stuck in Traffic");
        pdmList.add("BreakDown");
        pdmList.add("My Vehicle is Full");
        pdmList.add("Roger");
        pdmList.add("Negative");
        pdmList.add("Order Change Request");
        pdmList.add("Can I logoff?");
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();

        // Any host other than OptionsScreen is cast to IncidentReportTabActivity, so the fragment
        // assumes it is only ever shown in one of these two activities.
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.pdm), R.color.black, R.drawable.ic_logo_small_black, 0);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.pdm), R.color.black, R.drawable.ic_logo_small_black, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
    //endregion

    //region Handler
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // A reply that comes after the driver left the screen only hides the progress dialog.
            if (msg.what != 0 && !isAdded()) return;
            // Case 2 covers both SUCCESS and FAIL, so the driver sees the same confirmation dialog
            // whatever the server answered.
            switch (msg.what) {
                case 0: //Progress Dialog Hide Code
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1: //Error
                    Toast.makeText(getActivity(), getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
                case 2: //Success Or Failed
                    DisplayDialog displayDialog = new DisplayDialog(getActivity(), getString(R.string.pdm_dialog));
                    displayDialog.displayDialog();
                    break;

            }
        }
    };
    //endregion

    //region SocketResponse
    @Override
    public void onGetResponse(Constants.Response status, final String command, final String responce) {
        // Message 0 is posted first for every status, and the handler processes messages in the
        // order sent, so the progress dialog is hidden before any toast or dialog appears; a
        // status other than the three checked below only hides it.
        handler.sendEmptyMessage(0);

        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(2);
        } else if (status.equals(Constants.Response.ERROR)) {
            handler.sendEmptyMessage(1);
        }
    }
    //endregion
}
