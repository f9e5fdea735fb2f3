/*
 * Lists the preset job queries for one query type and sends the chosen one to the server over a
 * socket on a background thread. The type comes from the "queryType" argument. initializeData
 * fills queries from one of the createDataFor methods, and the list view shows them through
 * QueryAdapter. For the Futile type, the last entry's number starts at 1 and is then replaced by a
 * number derived from the device location, after which the list and adapter are rebuilt. Replies
 * come back through onGetResponse, which posts codes to the handler so the progress dialog, a sent
 * confirmation or an error toast are handled on the main thread.
 */
package com.ixronix.phase2.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.ixronix.phase2.utils.LocationFinder;

import java.util.ArrayList;

public class InnerQueryFragment extends Fragment implements View.OnClickListener, SocketResponse {
    private static final String TAG = InnerQueryFragment.class.getSimpleName();
    private View view;
    /**
     * Backing list for the adapter. Each createDataFor method replaces it with a new list rather
     * than clearing it, so any adapter built on the old list must be recreated to show the change.
     * It stays empty if the query type matches none of the known labels.
     */
    private ArrayList<QueryBean> queries = new ArrayList<>();
    private ListView lstQuery;
    private QueryAdapter queryAdapter;
    private TextView txtQueryName;
    private JobDetailBean jobDetailBean;
    private DBHelper dbHelper;
    /**
     * Text built from the location in getCurrentLocation, or "01" when no provider is available.
     * Only its digits are used, to number the last Futile entry.
     */
    private String myLocation;

    public InnerQueryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, list and click listener are built once per instance, and the cached view is
        // returned on later calls.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_query, null);
            dbHelper = new DBHelper(getActivity());
            lstQuery = (ListView) view.findViewById(R.id.lstQuery);
            txtQueryName = (TextView) view.findViewById(R.id.txtName);
            // The argument key must match the one the caller put in the bundle. The type is shown
            // as the title and also selects which list is built.
            String queryType = getArguments().getString("queryType");
            txtQueryName.setText(queryType);

            // This runs before the adapter is created, so the adapter is built on the list chosen
            // here.
            initializeData(queryType);

            queryAdapter = new QueryAdapter(getActivity(), queries);
            lstQuery.setAdapter(queryAdapter);

            lstQuery.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The field is read at click time, so once the Futile list is rebuilt, clicks
                    // use the new entries.
                    QueryBean query = queries.get(position);
                    if (AppUtil.isInternetConnection()) {
                        // The command carries the query number as text and the current job's line
                        // number, so it relies on onResume having loaded jobDetailBean. The
                        // counter is read and then advanced, so the next command gets the next
                        // value.
                        String commandStr = Communication.commandStringForQuery(AppUtil.socketCounter++, Constants.CMD_QUERY, query.getQueryNumber() + "", jobDetailBean.getLineNumber());
                        // The socket work runs on a new thread and reports back through this
                        // fragment's onGetResponse.
                        Thread socketThread = new Thread(new SocketRunnable(commandStr, InnerQueryFragment.this));
                        socketThread.start();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        return view;
    }

    /**
     * The type is matched case-insensitively against fixed labels. An unmatched type leaves
     * queries as it was, so on first creation the list is empty.
     */
    public void initializeData(String queryType) {

        if (queryType.equalsIgnoreCase("Futile")) {
            // Parses to 1, the number of the last Futile entry until a location is known.
            int value = Integer.parseInt("01");
            createDataForFutile(value);
            // Starts the location lookup. Its callbacks rebuild the Futile list and set a new
            // adapter.
            getCurrentLocation();
        } else if (queryType.equalsIgnoreCase("Incorrect vehicle")) {
            createDataForIncorrectVehicle();
        } else if (queryType.equalsIgnoreCase("Vehicle upgrade needed")) {
            createDataForVehicleUpgrade();
        } else if (queryType.equalsIgnoreCase("More information needed")) {
            createDataForMoreInfo();
        } else if (queryType.equalsIgnoreCase("Wrong pick up address")) {
            createDataForWrongPickUp();
        } else if (queryType.equalsIgnoreCase("Wrong delivery address")) {
            createDataForWrongDelivery();
        } else if (queryType.equalsIgnoreCase("No one at delivery, safe to leave"))
            createDataForNoOneAtDelivery();
    }

    /**
     * The first three entries have fixed numbers. Only "Nothing to pick up" takes the number
     * passed in, which is 1 at first and later the location-derived value.
     */
    private void createDataForFutile(int value) {
        queries = new ArrayList<>();
        queries.add(new QueryBean(808, "Pick up closed"));
        queries.add(new QueryBean(809, "Pick will not release item"));
        queries.add(new QueryBean(810, "Pick up contact not there"));
        queries.add(new QueryBean(value, "Nothing to pick up"));
    }

    private void createDataForIncorrectVehicle() {
        queries = new ArrayList<>();
        // In every list here, the first argument is the number sent as the query number in the
        // command, and the second is the label shown in the list.
        queries.add(new QueryBean(41, "need maxi bike"));
        queries.add(new QueryBean(42, "need car"));
        queries.add(new QueryBean(43, "need station wagon"));
        queries.add(new QueryBean(44, "need van"));
        queries.add(new QueryBean(45, "need truck"));
        queries.add(new QueryBean(46, "need empty van"));
    }

    private void createDataForVehicleUpgrade() {
        queries = new ArrayList<>();
        queries.add(new QueryBean(821, "maxi"));
        queries.add(new QueryBean(822, "Car"));
        queries.add(new QueryBean(823, "Car with trolley"));
        queries.add(new QueryBean(824, "Station wagon"));
        queries.add(new QueryBean(825, "Van"));
        queries.add(new QueryBean(826, "Empty Van"));
        queries.add(new QueryBean(827, "Truck"));
    }

    private void createDataForMoreInfo() {
        queries = new ArrayList<>();
        queries.add(new QueryBean(811, "Can't locate item"));
        queries.add(new QueryBean(812, "Can't access level"));
        queries.add(new QueryBean(813, "Client refused to sign surcharge"));
        queries.add(new QueryBean(814, "Need refrence/quote number"));
        queries.add(new QueryBean(815, "Level"));
        queries.add(new QueryBean(816, "Suite Number"));
        queries.add(new QueryBean(817, "Building name / number"));
        queries.add(new QueryBean(818, "Contact number"));
        queries.add(new QueryBean(819, "Nearest cross street"));
        queries.add(new QueryBean(820, "Can't locate address"));
    }

    private void createDataForWrongPickUp() {
        queries = new ArrayList<>();
        queries.add(new QueryBean(800, "Incorrect Address"));
        queries.add(new QueryBean(804, "Incorrect Street"));
        queries.add(new QueryBean(805, "Incorrect Suburb"));
    }

    private void createDataForWrongDelivery() {
        queries = new ArrayList<>();
        queries.add(new QueryBean(802, "Incorrect Address"));
        queries.add(new QueryBean(806, "Incorrect Street"));
        queries.add(new QueryBean(807, "Incorrect Suburb"));
        queries.add(new QueryBean(830, "Not for hub"));
    }

    private void createDataForNoOneAtDelivery() {
        queries = new ArrayList<>();
        queries.add(new QueryBean(310, "safe to leave - under door"));
        queries.add(new QueryBean(311, "safe to leave - letter box"));
        queries.add(new QueryBean(312, "safe to leave - neighbour"));
        queries.add(new QueryBean(313, "safe to leave - side of house"));
        queries.add(new QueryBean(829, "safe to leave - other"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // An exception while loading the job is printed and ignored, leaving jobDetailBean as it
        // was. The header and the item click then use that older value.
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same host rule as the other fragments: OptionsScreen or IncidentReportTabActivity.
        // Without a loaded job the header shows the plain title, as on the mail screens.
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.query) + (jobDetailBean != null ? " Job #" + jobDetailBean.getLineNumber() : ""), R.color.black, R.drawable.ic_logo_small_black, 0);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.query) + (jobDetailBean != null ? " Job #" + jobDetailBean.getLineNumber() : ""), R.color.black, R.drawable.ic_logo_small_black, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // A reply that comes after the driver left the screen only hides the progress dialog.
            if (msg.what != 0 && !isAdded()) return;
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(getActivity(), getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // The activity is used as the dialog's context, which the isAdded check above
                    // guarantees is attached.
                    DisplayDialog displayDialog = new DisplayDialog(getActivity(), "Job Query has been sent.");
                    displayDialog.displayDialog();
                    break;
            }
        }
    };

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // The progress dialog is always hidden first. Both SUCCESS and FAIL show the "Job Query
        // has been sent." dialog, ERROR shows the socket error toast, and any other status shows
        // nothing more.
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            handler.sendEmptyMessage(2);
        } else if (status.equals(Constants.Response.ERROR)) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Location results arrive through the listener. Each result path rebuilds the Futile list and
     * sets a fresh adapter, because createDataForFutile replaces the list object the old adapter
     * holds.
     */
    public void getCurrentLocation() {
        final LocationFinder locationFinder = new LocationFinder(getActivity());
        locationFinder.getLocation(new LocationFinder.LocationResultListener() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    // After the "01" prefix, this takes the first four characters of the latitude
                    // and longitude texts and the first character of the speed text. For latitude
                    // -33.8688, longitude 151.2093 and speed 0.0, the result is "01-33.151.0".
                    myLocation = "01" + (location.getLatitude() + "").substring(0, 4) + (location.getLongitude() + "").substring(0, 4) +
                            (location.getSpeed() + "").substring(0, 1);
                    Log.e(TAG, "My Location : " + myLocation + " Int value of Futile : " + myLocation);
                    // Non-digits are stripped before parsing. The example above becomes
                    // "01331510", so the last entry gets 1331510, and the leading zero is lost in
                    // the int.
                    createDataForFutile(Integer.parseInt(myLocation.replaceAll("[^0-9]", "")));
                    queryAdapter = new QueryAdapter(lstQuery.getContext(), queries);
                    lstQuery.setAdapter(queryAdapter);
                }
            }

            @Override
            public void providerNotAvailable() {
                // With no provider, the number falls back to 1, the same value the list started
                // with.
                myLocation = "01";
                createDataForFutile(Integer.parseInt(myLocation));
                queryAdapter = new QueryAdapter(getActivity(), queries);
                lstQuery.setAdapter(queryAdapter);
            }

            @Override
            public void retrievingLocation() {
                // While a location is being looked up, only the progress dialog is hidden, through
                // the same main-thread handler.
                handler.sendEmptyMessage(0);
            }
        });

    }
}
