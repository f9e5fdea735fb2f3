/*
 * Shows a screen with four tabs: PDM, call, query and email. Each tab keeps its own fragment stack
 * in mStacks, and the first fragment comes from the SCREEN_NAME intent extra. pushFragments
 * records a fragment on its tab's stack and swaps it into the shared realtabcontent container,
 * while popFragments and onBackPressed walk the stack back. Local refresh broadcasts reach
 * receiverUpdateItem through RefreshViewReceiver, which shows new-job and cancel dialogs or leaves
 * for the main menu or splash screen. On return from background the lifecycle methods resend a
 * login confirm and restart location alarms and HandShakeService; going to background or
 * screen-off stops them and disconnects the socket.
 */
package com.ixronix.phase2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.CancelJobClick;
import com.ixronix.phase2.callbackInterfaces.DataRefreshReceiverInterface;
import com.ixronix.phase2.common.ApplicationHeader;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.CancelJobDialog;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.dialog.JobDialog;
import com.ixronix.phase2.fragment.DeliveryJobFragment;
import com.ixronix.phase2.fragment.EditJobFragment;
import com.ixronix.phase2.fragment.IncidentReportFragment;
import com.ixronix.phase2.fragment.MailFragment;
import com.ixronix.phase2.fragment.ObtainSignFragment;
import com.ixronix.phase2.fragment.PdmFragment;
import com.ixronix.phase2.fragment.QueryFragment;
import com.ixronix.phase2.receiver.RefreshViewReceiver;
import com.ixronix.phase2.services.HandShakeService;
import com.ixronix.phase2.services.SocketAcknowledgeRunnable;
import com.ixronix.phase2.utils.AndroidLog;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements View.OnClickListener so the header's back area, profile icon and logo are all routed
 * through onClick.
 */
public class IncidentReportTabActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = IncidentReportTabActivity.class.getSimpleName();
    /**
     * Tag of the tab last selected through the tab-change listener. popFragments, onBackPressed
     * and onActivityResult use it as the key into mStacks. It is cleared to null when back closes
     * the last fragment.
     */
    public String mCurrentTab;
    public TabHost mTabHost;
    public TabWidget mTabWidget;
    private ImageView imgHeader, imgProfile;
    private LinearLayout llBack;
    private JobDetailBean jobDetailBean;
    private String screenName;
    private DBHelper dbHelper;
    private IntentFilter mStatusIntent;
    private RefreshViewReceiver receiverUpdateReceiver;
    /**
     * Maps each of the four tab tags to a stack whose top element is the fragment that back
     * navigation and onActivityResult treat as current. Only pushFragments with shouldAdd true
     * pushes onto it. It is static, so every instance shares it, and each onCreate replaces it.
     */
    public static HashMap<String, Stack<Fragment>> mStacks;

    public ApplicationHeader applicationHeader;

    /**
     * New-job dialogs shown by the receiver, kept so a SEND_TO_MAIN message can dismiss those
     * still showing before the activity finishes.
     */
    private ArrayList<JobDialog> alDialogs;


    /**
     * Callback handed to RefreshViewReceiver in onStart; the message text picks the branch.
     * Comma-separated messages carry the job number in the second field: the status text followed
     * by ",42" gives resArr[1] = "42".
     */
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {
        @Override
        public void onReceiveResult(String msg) {
            if (msg.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {

                String[] resArr = msg.split(",");
                // Looks up the freshly added job in the local database by the job number from the
                // message.
                JobDetailBean jobDetailBean = dbHelper.getCurrentJobDetailBean(resArr[1]);

                String msgShow = "You received a new Job " + jobDetailBean.getLineNumber() +
                        "\n\n" + jobDetailBean.getFromAddress() + "\n" + jobDetailBean.getFromSuburb();

                // The instructions line is appended only when the driver instruction is non-null
                // and not blank after trimming.
                if(jobDetailBean.getDriverInstruction() != null && !jobDetailBean.getDriverInstruction().trim().equals("")) {
                    msgShow = "You received a new Job " + jobDetailBean.getLineNumber() +
                            "\n\n" + jobDetailBean.getFromAddress() + "\n" + jobDetailBean.getFromSuburb() +
                            "\n\nInstructions: " + jobDetailBean.getDriverInstruction();
                }

                JobDialog jobDialog = new JobDialog(IncidentReportTabActivity.this, msgShow, jobDetailBean.getLineNumber());
                jobDialog.show();
                // Recorded so the SEND_TO_MAIN branch can close it if it is still on screen.
                alDialogs.add(jobDialog);
            } else if (msg.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
                // Only dialogs still showing are dismissed; the list itself is not cleared because
                // the activity finishes in sendToMainMenu.
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenu();
            } else if (msg.equalsIgnoreCase(Constants.LOG_OUT)) {
                logOffTask();
            } else if (msg.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                // Uses the job loaded in onResume; when none is loaded the number in the message
                // is left blank.
                CancelJobDialog cancelJobDialog = new CancelJobDialog(IncidentReportTabActivity.this, "Your current job #" +
                        (jobDetailBean != null ? jobDetailBean.getLineNumber() : "") + " is cancel.",
                        new CancelJobClick() {
                            @Override
                            public void cancelJobClick() {
                                // On confirm, the stored current job is cleared before leaving for
                                // the main menu. An IOException from Preferences is only printed,
                                // and in that case the main menu is not opened.
                                try {
                                    Preferences.setCurrentJob(null);
                                    sendToMainMenu();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                cancelJobDialog.displayDialog();
            } else if (msg.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {
                // The cancelled job's number from the second comma field is formatted into the
                // cancel_job string resource.
                String[] resArr = msg.split(",");
                String msgShow = String.format(getString(R.string.cancel_job), resArr[1]);
                DisplayDialog displayDialog = new DisplayDialog(IncidentReportTabActivity.this, msgShow);
                displayDialog.displayDialog();
            }
        }
    };

    /**
     * Function to handle tab switch
     */
    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
        // Runs each time the selected tab changes. If the tab's stack is empty it builds that
        // tab's default content; otherwise it re-shows the fragment on top of the stack. It is set
        // as the listener before setup and before initializeTabs adds any tab.
        @Override
        public void onTabChanged(String tabId) {
            mCurrentTab = tabId;
            // PDM fragments are pushed with shouldAdd false, so the PDM stack stays empty and
            // every return to PDM rebuilds its fragment here. Query and email push with shouldAdd
            // true, so later visits take the else branch.
            if (mStacks.get(tabId).size() == 0) {
                if (tabId.equals(Constants.TAB_PDM)) {
                    // The extra is read again so PDM content matches the screen the activity was
                    // opened for. Any other or missing screen name falls through to PdmFragment.
                    screenName = getIntent().getStringExtra(Constants.SCREEN_NAME);
                    if (screenName != null && screenName.equalsIgnoreCase(Constants.INCIDENT)) {
                        pushFragments(Constants.TAB_PDM, new IncidentReportFragment(), false, false);
                    } else if (screenName != null && screenName.equalsIgnoreCase(Constants.EDIT_JOB)) {
                        pushFragments(Constants.TAB_PDM, new EditJobFragment(), false, false);
                    } else if (screenName != null && screenName.equalsIgnoreCase(Constants.DELIVER_JOB)) {
                        pushFragments(Constants.TAB_PDM, new DeliveryJobFragment(), false, false);
                    } else {

                        applicationHeader.setLogoImageSettings(
                                getString(R.string.pdm), R.color.black, R.drawable.ic_logo_small_black,
                                0);
                        pushFragments(tabId, new PdmFragment(), false, false);
                    }
                } else if (tabId.equals(Constants.TAB_CALL)) {
                    // The call tab opens CallActivity instead of a fragment. Its stack never
                    // fills, so each switch to it starts the activity again.
                    Intent intentCall = new Intent(IncidentReportTabActivity.this, CallActivity.class);
                    startActivity(intentCall);
                } else if (tabId.equals(Constants.TAB_QUERY)) {
                    // A query needs a current job with a line number, as loaded in onResume.
                    // Without one a toast is shown, the tab still switches, and the container
                    // keeps its previous fragment.
                    if (jobDetailBean != null && !TextUtils.isEmpty(jobDetailBean.getLineNumber())) {

                        applicationHeader.setLogoImageSettings(
                                getString(R.string.query), R.color.black, R.drawable.ic_logo_small_black,
                                0);
                        pushFragments(tabId, new QueryFragment(), false, true);
                    } else {
                        Toast.makeText(IncidentReportTabActivity.this, getString(R.string.can_not_send_query), Toast.LENGTH_LONG).show();
                    }

                } else if (tabId.equals(Constants.TAB_EMAIL)) {

                    applicationHeader.setLogoImageSettings(
                            getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black,
                            0);
                    pushFragments(tabId, new MailFragment(), false, true);
                }
            } else {
                pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library's font handling applies to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_report_tab);

        // Created before anything can deliver a broadcast, since the receiver appends to this
        // list.
        alDialogs = new ArrayList<JobDialog>();

        // Code for application header setting
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);
        applicationHeader.setLogoImageSettings(
                getString(R.string.report_an_incident), R.color.black, R.drawable.ic_logo_small_black,
                0);

        //header views
        llBack = (LinearLayout) findViewById(R.id.llBack);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);

        //setting header click listeners
        imgProfile.setOnClickListener(this);
        llBack.setOnClickListener(this);
        imgHeader.setOnClickListener(this);

        // initialize the HashMap to store the fragments for each of the tab.
        mStacks = (HashMap<String, Stack<Fragment>>) getLastCustomNonConfigurationInstance();
        // Starts from a fresh map with one empty stack per tab each time the activity is created.
        // The result of the line above is discarded.
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put(Constants.TAB_PDM, new Stack<Fragment>());
        mStacks.put(Constants.TAB_CALL, new Stack<Fragment>());
        mStacks.put(Constants.TAB_QUERY, new Stack<Fragment>());
        mStacks.put(Constants.TAB_EMAIL, new Stack<Fragment>());

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(listener);
        // setup() must run before tabs are added, because the TabHost is found by id rather than
        // hosted by a TabActivity.
        mTabHost.setup();
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

        dbHelper = new DBHelper(this);
        initializeTabs();

        // Push the fragment as per on the basis of screen name
        screenName = getIntent().getStringExtra(Constants.SCREEN_NAME);
        if (screenName != null && screenName.equalsIgnoreCase(Constants.INCIDENT)) {
            pushFragments(Constants.TAB_PDM, new IncidentReportFragment(), false, true);
        } else if (screenName != null && screenName.equalsIgnoreCase(Constants.EDIT_JOB)) {
            pushFragments(Constants.TAB_PDM, new EditJobFragment(), false, true);
        } else if (screenName != null && screenName.equalsIgnoreCase(Constants.DELIVER_JOB)) {
            pushFragments(Constants.TAB_PDM, new DeliveryJobFragment(), false, true);
        } else if (screenName != null && screenName.equalsIgnoreCase(Constants.OBTAIN_SIGN_JOB)) {
            pushFragments(Constants.TAB_PDM, new ObtainSignFragment(), false, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver and filter are built in onStart, which always runs before onResume, so both
        // are set here.
        LocalBroadcastManager.getInstance(IncidentReportTabActivity.this).registerReceiver(receiverUpdateReceiver, mStatusIntent);
        // Resets the job and reloads it on every resume, so the query tab and cancel message
        // reflect the current job. Any exception is printed and leaves the job null.
        jobDetailBean = null;
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Prepare the broadcast receiver here
        mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);

        // Code for resume socket and post any request which are missed while application is in background.
		if (Preferences.isAppStarted() && MCCApplication.sholdSendCommand) {
            if (Preferences.getISLOGIN() && AppUtil.isInternetConnection() && Preferences.getUsername() != null
                    && Preferences.getPASSWORD() != null) {
                Log.e("", "application Resume");
                // The post-increment gives this command the current counter value and advances the
                // shared counter for the next command.
                String commandStr = Communication.commandStringForConfirm(
                        AppUtil.socketCounter++, Constants.CMD_LOGIN_CONFIRM, Preferences.getUsername(),
                        Preferences.getPASSWORD());
                // Sent on a new thread so the socket work does not block the UI thread.
                new Thread(new SocketAcknowledgeRunnable(commandStr, true)).start();
            }
            // Cancelling before scheduling leaves a single location alarm instead of stacking one
            // per resume.
            AppUtil.cancelSendLocationDataAlarm(IncidentReportTabActivity.this);
            AppUtil.scheduleSendLocationDataAlarm(IncidentReportTabActivity.this);
            // Stopping then starting restarts HandShakeService.
            stopService(new Intent(IncidentReportTabActivity.this, HandShakeService.class));
            startService(new Intent(IncidentReportTabActivity.this, HandShakeService.class));
            // Clears the flag so later starts skip this block until onStop records a new trip to
            // the background.
            Preferences.setAppStartedStatus(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are handled only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(IncidentReportTabActivity.this).unregisterReceiver(receiverUpdateReceiver);

        // Code for knowing whether the app is in paused due to screen off or on.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOff;
        // isInteractive exists only from API 20 (KITKAT_WATCH), so older devices use
        // isScreenOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOff = !powerManager.isScreenOn();
        else
            isScreenOff = !powerManager.isInteractive();
        // When the pause comes from the screen turning off, location alarms, the handshake service
        // and the socket are stopped. They are not restarted here; onStart restarts them only if
        // onStop set the started flag.
        if (isScreenOff) {

            // If the screen is not on.
            AndroidLog.appendLogFile(TAG, "Screen off");

            // stop background services if application is in paused by default.
			AppUtil.cancelSendLocationDataAlarm(IncidentReportTabActivity.this);
            stopService(new Intent(IncidentReportTabActivity.this, HandShakeService.class));
            Communication.disconnectSocket();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(IncidentReportTabActivity.this).unregisterReceiver(receiverUpdateReceiver);

        // Code for knowing whether the app is resume or paused.
        if (AppUtil.isApplicationBroughtToBackground()) {
            Preferences.setAppStartedStatus(true);
        } else {
            Preferences.setAppStartedStatus(false);
        }

        // Code for stop any ongoing socket communication and background services
        // if application is in paused by default.
		if (AppUtil.isApplicationBroughtToBackground() && MCCApplication.sholdSendCommand) {
            AndroidLog.appendLogFile(TAG, "Send app to background");

            AppUtil.cancelSendLocationDataAlarm(IncidentReportTabActivity.this);
            stopService(new Intent(IncidentReportTabActivity.this, HandShakeService.class));
            Communication.disconnectSocket();
        }
    }

    /**
     * Logs the driver off and returns to the splash screen.
     */
    private void logOffTask() {
        Intent intentLogOff;
        // The login flag is cleared and the handshake service and location alarm are stopped
        // before the splash screen opens.
        Preferences.setIsLogIn(false);
        stopService(new Intent(IncidentReportTabActivity.this, HandShakeService.class));
        intentLogOff = new Intent(IncidentReportTabActivity.this, SplashActivity.class);
        AppUtil.cancelSendLocationDataAlarm(IncidentReportTabActivity.this);
        // These flags start the splash screen in a cleared task, so back cannot return to this
        // screen after logout.
        intentLogOff.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentLogOff);
        finish();
    }

    /**
     * Sets up the tab host with its four tabs.
     */

    private void initializeTabs() {

        // Tab for PDM
        TabHost.TabSpec spec = mTabHost.newTabSpec(Constants.TAB_PDM);
        // Every tab's content factory returns the same realtabcontent view; tabs differ only in
        // which fragment pushFragments places there.
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.ic_pdm));
        mTabHost.addTab(spec);
        // Tags are set on indicator children 0 to 3 in the order the tabs were added, so the touch
        // listener can compare a pressed view with the selected tab tag.
        mTabHost.getTabWidget().getChildAt(0).setTag(Constants.TAB_PDM);

        // Tab for CALL
        spec = mTabHost.newTabSpec(Constants.TAB_CALL);
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.ic_call));
        mTabHost.addTab(spec);
        mTabHost.getTabWidget().getChildAt(1).setTag(Constants.TAB_CALL);

        // Tab for QUERY
        spec = mTabHost.newTabSpec(Constants.TAB_QUERY);
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.ic_query));
        mTabHost.addTab(spec);
        mTabHost.getTabWidget().getChildAt(2).setTag(Constants.TAB_QUERY);

        // Tab for EMAIL
        spec = mTabHost.newTabSpec(Constants.TAB_EMAIL);
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.ic_messages));
        mTabHost.addTab(spec);
        mTabHost.getTabWidget().getChildAt(3).setTag(Constants.TAB_EMAIL);

        int numberOfTabs = mTabHost.getTabWidget().getChildCount();
        for (int t = 0; t < numberOfTabs; t++) {
            // Handles a tap on the tab that is already selected; the tab-change listener does not
            // handle this case.
            mTabHost.getTabWidget().getChildAt(t).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only the finger-up event of a press on the selected tab is handled; other
                    // events return false and the tab widget processes them normally.
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        //Get the currently selected tab tag
                        String currentSelectedTag = mTabHost.getCurrentTabTag();

                        //Get the current pressed tab tag
                        String currentTag = (String) v.getTag();

                        //Checks if the current pressed tab is selected tab.
                        if (currentSelectedTag.equalsIgnoreCase(currentTag)) {

                            //Re-select the pressed tab
                            mTabHost.setCurrentTabByTag(currentTag);

                            //Get updated selected tab tag
                            String newSelectedTabTag = mTabHost.getCurrentTabTag();

                            // Reselecting PDM always shows a new PdmFragment, whatever screen name
                            // opened the activity.
                            if (newSelectedTabTag.equals(Constants.TAB_PDM)) {
                                applicationHeader.setLogoImageSettings(
                                        getString(R.string.pdm), R.color.black, R.drawable.ic_logo_small_black,
                                        0);
                                pushFragments(Constants.TAB_PDM, new PdmFragment(), false, false);
                            } else if (newSelectedTabTag.equals(Constants.TAB_CALL)) {
                                Intent intentCall = new Intent(IncidentReportTabActivity.this, CallActivity.class);
                                startActivity(intentCall);
                            } else if (newSelectedTabTag.equals(Constants.TAB_QUERY)) {
                                // Same rule as the tab listener: with no current job line number
                                // only a toast is shown.
                                if (jobDetailBean == null || TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
                                    Toast.makeText(IncidentReportTabActivity.this, getString(R.string.can_not_send_query), Toast.LENGTH_LONG).show();
                                } else {

                                    applicationHeader.setLogoImageSettings(
                                            getString(R.string.query), R.color.black, R.drawable.ic_logo_small_black,
                                            0);
                                    // Query and email are shown again with shouldAdd false, so the
                                    // stack is not changed by a reselect.
                                    pushFragments(Constants.TAB_QUERY, new QueryFragment(), false, false);
                                }

                            } else if (newSelectedTabTag.equals(Constants.TAB_EMAIL)) {

                                applicationHeader.setLogoImageSettings(
                                        getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black,
                                        0);
                                pushFragments(Constants.TAB_EMAIL, new MailFragment(), false, false);
                            }
                            // Returning true consumes the touch so the widget does not also
                            // process the tap.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns a tab indicator view showing the given drawable.
     */
    private View createTabView(int drawable) {
        // Inflated with a null root because TabHost attaches the indicator itself.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
        imageView.setImageDrawable(getResources().getDrawable(drawable));
        return view;
    }

    /*
     * For adding Fragment to the Stack
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {

        // The fragment's class name identifies duplicates within the tab's stack.
        String backStateName = fragment.getClass().getName();

        // shouldAdd decides only whether the fragment is recorded on the tab's stack; in both
        // cases it replaces the container's content below. shouldAnimate is not read.
        if (shouldAdd) {
            //Checks for duplicate fragment and remove the old instance and then add new instance
            for (int i = 0; i < mStacks.get(tag).size(); i++) {
                // Removes an earlier instance of the same class so it is not recorded twice. For
                // example, stack [A, B] pushing a new A becomes [B, A].
                if (mStacks.get(tag).get(i).getClass().getName().equals(backStateName)) {
                    mStacks.get(tag).remove(i);
                }
            }
            //Pushes the current fragment to the stack
            mStacks.get(tag).push(fragment);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.realtabcontent, fragment);
        // commit schedules the replacement for the main thread's next pass rather than applying it
        // at once.
        ft.commit();
    }

    /**
     * Requires at least two entries on the current tab's stack, because it shows the element below
     * the top; onBackPressed calls it only in that case.
     */
    public void popFragments() {
        //Get the fragment below the current one
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

        //Pop the fragment from stack
        mStacks.get(mCurrentTab).pop();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.realtabcontent, fragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                // The header back area takes the same path as the hardware back key.
                onBackPressed();
                break;

            case R.id.imgProfile:
                Intent intentProfile = new Intent(this, ProfileActivity.class);
                startActivity(intentProfile);
                break;

            case R.id.imgHeader:
                // Set before leaving so the main menu flow sees that commands should be sent.
                MCCApplication.sholdSendCommand = true;
                sendToMainMenu();
                break;
        }
    }

    /**
     * Opens the main menu in a cleared task and finishes this activity, so it becomes unreachable
     * by back.
     */
    public void sendToMainMenu() {
        Intent intentMainMenu = new Intent(this, MainMenuActivity.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentMainMenu);
        finish();
    }

    @Override
    public void onBackPressed() {

        // An empty stack, such as the PDM tab showing a fragment pushed with shouldAdd false,
        // closes the screen directly.
        if (mStacks.get(mCurrentTab).size() == 0) {
            finish();
            return;
        }

        //if fragments have more than one fragment in stack
        //pop the current fragment and show previous one
        if (mStacks.get(mCurrentTab).size() == 1) {
            // With a single fragment left, back closes the activity instead of leaving the
            // container blank; the current tab is cleared.
            mCurrentTab = null;
            this.finish();
        } else {
            // With two or more fragments, sholdSendCommand is set and the previous fragment on
            // this tab is shown.
            MCCApplication.sholdSendCommand = true;
            popFragments();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped when there is no stack for the current tab, for example after
        // mCurrentTab was cleared, or when that stack is empty.
        if (mStacks == null || mStacks.get(mCurrentTab) == null || mStacks.get(mCurrentTab).size() == 0)
            return;

        //Forward the result to the fragment on top of the current tab's stack
        mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets callers show or hide the tab strip, for example with View.GONE to give a fragment the
     * full screen.
     */
    public void setTabsVisibility(int visibility) {
        mTabWidget.setVisibility(visibility);
    }

}
