/*
 * Shows a pre-trip checklist of six tickable statements and lets the driver either phone the fleet
 * manager or confirm login. The last row works as a select-all toggle. The item click listener
 * keeps the bean list, the button text, its background and its tag in step. onClick reads that tag
 * to choose between opening the dialer and sending a confirm command from a background thread. The
 * socket callback posts messages to a Handler to hide the progress dialog or show an error, and on
 * success or fail it stores the date and login flag, reschedules the location alarm and opens the
 * main menu.
 */
package com.ixronix.phase2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.adapter.ConfirmationAdapter;
import com.ixronix.phase2.bean.ConfirmationBean;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.ApplicationHeader;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConfirmationActivity extends BaseActivity implements View.OnClickListener, SocketResponse {

    private static final String TAG = ConfirmationActivity.class.getSimpleName();
    /*for header related views*/
    private ApplicationHeader applicationHeader;

    private ListView lstConfirm;
    private Button btnConfirm;
    private ImageView imgProfile;
    private ArrayList<ConfirmationBean> confirmationBeans;
    private ConfirmationAdapter confirmationAdapter;
    private ProgressDialog progressDialog = null;

    /**
     * Row labels in display order. The "Check All" entry must stay last, because the click
     * handling treats the final list position as the select-all row.
     */
    private String[] value = new String[]{
            "I had 10 unbroken hours of rest after my last job",
            "I have done all safety checks",
            "Vehical is ready for load.",
            "I have valid driver licence",
            "I am not under influence of any drugs or alcohol",
            "Check All"};

    DBHelper dbhelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_confirmation);
        dbhelper=new DBHelper(ConfirmationActivity.this);


        /*initialize applcation header*/
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), ConfirmationActivity.this);
        String currentScreenName = getString(R.string.o_confirm);
        applicationHeader.setLogoImageSettings(currentScreenName, Color.WHITE, R.drawable.ic_logo_small, 0);
        initViews();

        btnConfirm.setText(getString(R.string.call_fleet));

        // Only fades the button while it is pressed and restores it on release or cancel.
        // Returning false leaves the touch unconsumed, so the click listener still receives the
        // click.
        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnConfirm.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnConfirm.startAnimation(AppUtil.increaseAlpha());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        lstConfirm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The select-all row sets every row, itself included, to its own new state. For
                // example, clicking it while ticked clears all six rows.
                if (position == confirmationBeans.size() - 1) {

                    if (confirmationBeans.get(position).getIsSelected()) {
                        confirmationBeans.get(position).setIsSelected(false);
                        for (int i = 0; i < confirmationBeans.size(); i++) {
                            confirmationBeans.get(i).setIsSelected(false);
                        }

                    } else {
                        confirmationBeans.get(position).setIsSelected(true);
                        for (int i = 0; i < confirmationBeans.size(); i++) {
                            confirmationBeans.get(i).setIsSelected(true);
                        }
                    }

                } else {
                    // An ordinary row is flipped, and then the select-all row is brought back in
                    // line with the other rows.
                    confirmationBeans.get(position).setIsSelected(!confirmationBeans.get(position).getIsSelected());


                    // If select-all was unticked, it becomes ticked only when rows 0 to 4 are now
                    // all ticked, for example after ticking the last of the five.
                    if (!confirmationBeans.get(confirmationBeans.size() - 1).getIsSelected()){
                        boolean isAllChecked = true;

                        for (int i = 0; i < confirmationBeans.size() - 1; i++) {

                            if (!confirmationBeans.get(i).getIsSelected()) {
                                isAllChecked = false;
                                break;
                            }
                        }

                        if (isAllChecked)

                            confirmationBeans.get(confirmationBeans.size() - 1).setIsSelected(true);

                        else

                            confirmationBeans.get(confirmationBeans.size() - 1).setIsSelected(false);

                    } else
                    {
                        // If select-all was ticked, every ordinary row was ticked too, so this
                        // flip must have unticked one and select-all is cleared.
                        confirmationBeans.get(confirmationBeans.size() - 1).setIsSelected(false);
                    }
                }

                // Redraws the list, since the adapter was built on this same bean list, which was
                // just changed.
                confirmationAdapter.notifyDataSetChanged();

                // Rechecks all six rows, including select-all. The text, background and tag must
                // change together, because onClick decides its action from the tag alone.
                boolean isAllChecked = true;

                for (int i = 0; i < confirmationBeans.size(); i++) {

                    if (!confirmationBeans.get(i).getIsSelected()) {

                        isAllChecked = false;
                        break;
                    }
                }

                if (isAllChecked) {
                    btnConfirm.setText(getString(R.string.confirm));
                    btnConfirm.setBackgroundResource(R.drawable.round_corner_blue);
                    btnConfirm.setTag("allSelected");
                } else {
                    btnConfirm.setText(getString(R.string.call_fleet));
                    btnConfirm.setBackgroundResource(R.drawable.round_corner_orange);
                    btnConfirm.setTag("remain");
                }
            }
        });

    }

    /**
     * This method binding all views with their controllers
     */
    private void initViews() {
        lstConfirm = (ListView) findViewById(R.id.lstConfirm);
        btnConfirm = (Button) findViewById(R.id.btnCall);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        // The starting tag matches the all-unticked start state, so a click before any ticking
        // dials rather than confirms.
        btnConfirm.setTag("remain");

        /*set click listener on button*/
        btnConfirm.setOnClickListener(this);
        imgProfile.setOnClickListener(this);

        /*to hold the list of confirmation list
        this is list we show below after login to device
        this as several options*/
        confirmationBeans = new ArrayList<>();

        // Creates one unticked bean per label. The count of 6 has to match the length of the value
        // array, or indexing fails or rows go missing.
        for (int i = 0; i < 6; i++) {

            confirmationBeans.add(new ConfirmationBean(value[i], false));
        }

        /*initlaize confirmation adapter here*/
        confirmationAdapter = new ConfirmationAdapter(ConfirmationActivity.this, confirmationBeans);
        lstConfirm.setAdapter(confirmationAdapter);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnCall:

                // The tag "remain" means at least one row is unticked, so the button opens the
                // dialer with a fixed number instead of confirming.
                if (v.getTag().equals("remain")) {

                    /*to call to fleet manager here*/
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + "0200000000"));
                    startActivity(intent);

                } else {

                    /*send confirm command here to server*/
                    MCCApplication.getApp().showProgressDialog(ConfirmationActivity.this, "Loading...");
                    // socketCounter is post-incremented, so each command takes the current value
                    // and the next command gets a new one. The stored username and password go out
                    // with the confirm command code.
                    String commandStr = Communication.commandStringForConfirm(AppUtil.socketCounter++, Constants.CMD_LOGIN_CONFIRM, Preferences.getUsername(), Preferences.getPASSWORD());
                    // The socket exchange runs on a new thread, not the UI thread. The runnable
                    // reports back through onGetResponse, with this activity as the callback.
                    new Thread(new SocketRunnable(commandStr, ConfirmationActivity.this)).start();

                }

                break;

            case R.id.imgProfile:

                Intent intentProfile = new Intent(ConfirmationActivity.this, ProfileActivity.class);
                startActivity(intentProfile);
                break;
        }

    }

    @Override
    public void onGetResponse(Constants.Response socketResponse, String commandUsed, String response) {
        // The dialog-hide message is sent first, whatever the response turns out to be.
        handler.sendEmptyMessage(0);


        // SUCCESS and FAIL both continue to the main menu. ERROR only shows a toast and keeps the
        // user here. Any other value does nothing beyond hiding the dialog.
        if (socketResponse.equals(Constants.Response.SUCCESS) || socketResponse.equals(Constants.Response.FAIL)) {

            goToMainMenu();

        } else if (socketResponse.equals(Constants.Response.ERROR)) {

            handler.sendEmptyMessage(1);
        }

    }

    //handles socket response messages: 0 hides the progress dialog, 1 shows the socket error
    private Handler handler = new Handler() {

        // Overriding dispatchMessage handles each message here directly. Values other than 0 and 1
        // are ignored.
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    MCCApplication.getApp().hideProgressDialog();
                    break;

                case 1:

                    Toast.makeText(ConfirmationActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();

                    break;
            }

        }


    };


    /**
     * Called from onGetResponse, so it runs on whichever thread delivers the socket response.
     */
    public void goToMainMenu() {

        /*to set last syn date*/


        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();

        try {
            // Formatting and then re-parsing with the same formatter drops any date fields the
            // pattern leaves out before the date is stored. A parse failure is only printed, and
            // the login still continues.
            Preferences.setAPPDate(Constants.dateFormater.parse(Constants.dateFormater.format(currentDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The login flag is set only after the server responded with SUCCESS or FAIL.
        Preferences.setIsLogIn(true);

        // Cancelling before scheduling means the location-sending alarm is set up fresh on each
        // confirmed login.
        AppUtil.cancelSendLocationDataAlarm(ConfirmationActivity.this);
        AppUtil.scheduleSendLocationDataAlarm(ConfirmationActivity.this);

        Intent intent = new Intent(ConfirmationActivity.this, MainMenuActivity.class);
        startActivity(intent);
        // Finishing removes the checklist from the back stack, so pressing Back in the main menu
        // does not return here.
        finish();

    }
}
