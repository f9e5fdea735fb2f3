/*
 * Hosts a four-tab screen (PDM, call, query, messages) whose tab contents are fragments swapped
 * into one shared container, and reacts to job and session broadcasts. Each tab tag maps to its
 * own fragment stack in the static mStacks map. pushFragments and popFragments keep these stacks
 * and the shown fragment in step, and the tab listeners and back handling drive them. The
 * lifecycle methods register the broadcast receiver while the screen is visible. When the app or
 * screen goes away they stop the location alarm, the handshake service and the socket, and when it
 * returns they restart them.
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
import com.ixronix.phase2.fragment.MailFragment;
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

public class OptionsScreen extends FragmentActivity implements View.OnClickListener {

    /**
     * One navigation stack per tab tag; the top element is the fragment currently shown for that
     * tab. It is static and public so other classes can reach the stacks.
     */
    public static HashMap<String, Stack<Fragment>> mStacks;
    private static final String TAG = OptionsScreen.class.getSimpleName();
    public TabHost mTabHost;
    // Tag of the currently selected tab
    public String mCurrentTab;
    public TabWidget mTabWidget;
    private LinearLayout llBack;
    private ImageView imgProfile, imgHeader;
    private String TabName;
    private JobDetailBean jobDetailBean;
    private DBHelper dbHelper;
    private RefreshViewReceiver receiverUpdateReceiver;
    private IntentFilter mStatusIntent;
    /**
     * Every new-job dialog shown by the receiver is kept here, so a later SEND_TO_MAIN result can
     * dismiss any still showing before leaving the screen.
     */
    private ArrayList<JobDialog> alDialogs;
    /**
     * Handles the result strings delivered through RefreshViewReceiver. Comma-separated results
     * carry their argument in the second field, for example a JOBADDED-prefixed result followed by
     * ",123" looks up job 123 in the database. Any result matching none of the four cases is
     * ignored.
     */
    DataRefreshReceiverInterface receiverUpdateItem = new DataRefreshReceiverInterface() {

        @Override
        public void onReceiveResult(String result) {
            if (result.startsWith(Constants.RESPONSE_STATUS.JOBADDED.toString())) {

                String[] resArr = result.split(",");
                JobDetailBean newJobDetail = null;
                newJobDetail = dbHelper.getCurrentJobDetailBean(resArr[1]);

                String msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb();

                // The instructions line is added only when the driver instruction is non-null and
                // not blank after trimming.
                if (newJobDetail.getDriverInstruction() != null && !newJobDetail.getDriverInstruction().trim().equals("")) {
                    msg = "You received a new Job " + newJobDetail.getLineNumber() + "\n\n" + newJobDetail.getFromAddress() + "\n" + newJobDetail.getFromSuburb() + "\n\nInstructions: " + newJobDetail.getDriverInstruction();
                }
                JobDialog jobDialog = new JobDialog(OptionsScreen.this, msg, newJobDetail.getLineNumber());
                jobDialog.show();
                alDialogs.add(jobDialog);

            } else if (result.equalsIgnoreCase(Constants.SEND_TO_MAIN)) {
                if (alDialogs.size() > 0) {
                    for (JobDialog dialog : alDialogs) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                sendToMainMenu();
            } else if (result.equalsIgnoreCase(Constants.LOG_OUT)) {
                logOffTask();
            } else if (result.equalsIgnoreCase(Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL.toString())) {
                // Falls back to an empty job number when no current job was loaded in onResume.
                // Confirming the dialog clears the stored current job before returning to the main
                // menu.
                CancelJobDialog cancelJobDialog = new CancelJobDialog(OptionsScreen.this, "Your current job #" + (jobDetailBean != null ? jobDetailBean.getLineNumber() : "") + " is cancel.", new CancelJobClick() {

                    @Override
                    public void cancelJobClick() {
                        try {
                            Preferences.setCurrentJob(null);
                            sendToMainMenu();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                cancelJobDialog.displayDialog();
            } else if (result.startsWith(Constants.RESPONSE_STATUS.KEY_JOB_CANCEL.toString())) {

                String[] resArr = result.split(",");
                // The second comma field, the cancelled job's number, is substituted into the
                // cancel_job string resource.
                String msg = String.format(OptionsScreen.this.getString(R.string.cancel_job), resArr[1]);

                DisplayDialog displayDialog = new DisplayDialog(OptionsScreen.this,
                        msg);
                displayDialog.displayDialog();
            }

        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_report_tab);
        alDialogs = new ArrayList<JobDialog>();
        // Built before initializeTabs, which sets header text and logo through it for the opening
        // tab.
        applicationHeader = new ApplicationHeader((Toolbar) findViewById(R.id.myAppHeader), this);
        // Names the tab to open first, and is compared without case against the tab tags in
        // initializeTabs.
        TabName = getIntent().getStringExtra(Constants.SCREEN_NAME);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        imgProfile.setOnClickListener(this);
        llBack.setOnClickListener(this);
        imgHeader.setOnClickListener(this);
        mStacks = (HashMap<String, Stack<Fragment>>) getLastCustomNonConfigurationInstance();
        // The map is rebuilt with one empty stack per tab on every create. Each tag must have an
        // entry, because the push, pop and back code calls mStacks.get(tag) without a null check.
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put(Constants.TAB_PDM, new Stack<Fragment>());
        mStacks.put(Constants.TAB_CALL, new Stack<Fragment>());
        mStacks.put(Constants.TAB_QUERY, new Stack<Fragment>());
        mStacks.put(Constants.TAB_EMAIL, new Stack<Fragment>());

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(listener);
        // setup() has to run before any tab is added, because this TabHost is found by id rather
        // than hosted by a TabActivity.
        mTabHost.setup();
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        dbHelper = new DBHelper(this);
        initializeTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on onStart having already created the receiver and filter, since onStart always
        // runs before onResume.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverUpdateReceiver, mStatusIntent);

        // Reloads the current job on every resume. The query tab is only reachable when this bean
        // has a non-empty line number.
        jobDetailBean = null;
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatusIntent = new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_VIEW);
        receiverUpdateReceiver = new RefreshViewReceiver(receiverUpdateItem);

        // The started flag is set by onStop when the app went to the background, so this block
        // runs once on the first start after returning and then clears the flag at the end.
        if (Preferences.isAppStarted() && MCCApplication.sholdSendCommand) {

            if (Preferences.getISLOGIN() && AppUtil.isInternetConnection()) {
                if (Preferences.getUsername() != null && Preferences.getPASSWORD() != null) {
                    Log.e("", "application Resume");
                    // Each command takes the next value of the shared socket counter as its
                    // sequence number. The send runs on a new thread because it uses the network.
                    String commandStr = Communication.commandStringForConfirm(AppUtil.socketCounter++, Constants.CMD_LOGIN_CONFIRM, Preferences.getUsername(), Preferences.getPASSWORD());
                    Thread socketAcknowledgeThread = new Thread(new SocketAcknowledgeRunnable(commandStr, true));
                    socketAcknowledgeThread.start();
                }
            }
            // Cancelling before scheduling leaves only one pending location alarm even if one was
            // still set.
            AppUtil.cancelSendLocationDataAlarm(this);
            AppUtil.scheduleSendLocationDataAlarm(this);

            stopService(new Intent(this, HandShakeService.class));
            startService(new Intent(this, HandShakeService.class));

            Preferences.setAppStartedStatus(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive exists from API 20 (KITKAT_WATCH) onward; older devices use the deprecated
        // isScreenOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {

            isScreenOn = powerManager.isScreenOn();
        } else {

            isScreenOn = powerManager.isInteractive();
        }

        // With the screen off, location sending, the handshake service and the socket are all
        // stopped. onStart restarts them only if onStop has marked the app as started.
        if (!isScreenOn) {
            AndroidLog.appendLogFile(TAG, "Screen off");
            AppUtil.cancelSendLocationDataAlarm(this);

            stopService(new Intent(this, HandShakeService.class));

            Communication.disconnectSocket();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverUpdateReceiver);
        // Records whether the whole app, not just this activity, went to the background; onStart
        // reads the flag to decide whether to reconnect.
        if (AppUtil.isApplicationBroughtToBackground()) {
            Preferences.setAppStartedStatus(true);
        } else {
            Preferences.setAppStartedStatus(false);
        }

        if (AppUtil.isApplicationBroughtToBackground() && MCCApplication.sholdSendCommand) {
            AndroidLog.appendLogFile(TAG, "Send app to background");
            AppUtil.cancelSendLocationDataAlarm(this);

            stopService(new Intent(this, HandShakeService.class));

            Communication.disconnectSocket();

        }

    }

    /**
     * Clears the login flag and stops background work, then restarts at SplashActivity in a fresh
     * task so no logged-in screen stays on the back stack.
     */
    private void logOffTask() {
        Preferences.setIsLogIn(false);

        stopService(new Intent(this, HandShakeService.class));

        Intent intentLogOff = new Intent(this, SplashActivity.class);
        AppUtil.cancelSendLocationDataAlarm(this);
        intentLogOff.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentLogOff);
        finish();
    }

    /**
     * Adds the four tabs in a fixed order. The widget child at index 0 to 3 is tagged with its tab
     * tag so the touch listener can read it back. Every content factory returns the same
     * realtabcontent view, and fragments are swapped inside it.
     */
    private void initializeTabs() {

        TabHost.TabSpec spec = mTabHost.newTabSpec(Constants.TAB_PDM);
        spec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {

                return findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(R.drawable.ic_pdm));
        // Adding the first tab makes it current, which fires the tab-change listener. With an
        // empty PDM stack, that shows a PdmFragment without pushing it.
        mTabHost.addTab(spec);
        mTabHost.getTabWidget().getChildAt(0).setTag(Constants.TAB_PDM);

        // Only for the PDM start tab is the fragment pushed onto the stack (shouldAdd true). No
        // setCurrentTabByTag is needed because PDM is already the current tab.
        if (TabName.equalsIgnoreCase(Constants.TAB_PDM)) {
            mTabHost.setSelected(true);
            pushFragments(Constants.TAB_PDM, new PdmFragment(), false, true);
            applicationHeader.setLogoImageSettings(getString(R.string.pdm), R.color.black, R.drawable.ic_logo_small_black, 0);
            mCurrentTab = TabName;
        }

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

        // The call tab has no start branch here; it opens CallActivity only from the listeners.
        if (TabName.equalsIgnoreCase(Constants.TAB_QUERY)) {
            mTabHost.setSelected(true);
            pushFragments(Constants.TAB_QUERY, new QueryFragment(), false, true);
            applicationHeader.setLogoImageSettings(getString(R.string.query), R.color.black, R.drawable.ic_logo_small_black, 0);
            mCurrentTab = TabName;
            // The tab bar follows, so the driver's next tap on another tab switches from here.
            mTabHost.setCurrentTabByTag(TabName);
        }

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

        if (TabName.equalsIgnoreCase(Constants.TAB_EMAIL)) {
            mTabHost.setSelected(true);
            pushFragments(Constants.TAB_EMAIL, new MailFragment(), false, true);
            applicationHeader.setLogoImageSettings(getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black, 0);
            mCurrentTab = TabName;
            // The tab bar follows, so the driver's next tap on another tab switches from here.
            mTabHost.setCurrentTabByTag(TabName);
        }
        // Counted after all four tabs are added, so every tab indicator gets the listener.
        final int numberOfTabs = mTabHost.getTabWidget().getChildCount();

        // Tapping the already selected tab reloads its root screen
        for (int t = 0; t < numberOfTabs; t++) {
            mTabHost.getTabWidget().getChildAt(t).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        String currentSelectedTag = mTabHost.getCurrentTabTag();
                        String currentTag = (String) v.getTag();
                        // TabHost ignores a request for the tab that is already current, so the
                        // change listener never fires on a reselect. This branch handles it by
                        // showing the tab's root again without pushing. Returning true consumes
                        // the touch; returning false lets the widget switch tabs normally.
                        if (currentSelectedTag.equalsIgnoreCase(currentTag)) {

                            mTabHost.setCurrentTabByTag(currentTag);

                            String newSelectedTabTag = mTabHost.getCurrentTabTag();

                            if (newSelectedTabTag.equals(Constants.TAB_PDM)) {
                                applicationHeader.setLogoImageSettings(getString(R.string.pdm), R.color.black, R.drawable.ic_logo_small_black, 0);
                                pushFragments(Constants.TAB_PDM, new PdmFragment(), false, false);

                            } else if (newSelectedTabTag.equals(Constants.TAB_CALL)) {
                                Intent intentCall = new Intent(OptionsScreen.this, CallActivity.class);
                                startActivity(intentCall);
                            } else if (newSelectedTabTag.equals(Constants.TAB_QUERY)) {
                                // Same rule as in the change listener: the query screen needs a
                                // loaded current job with a line number, otherwise only a toast is
                                // shown.
                                if (jobDetailBean == null || TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
                                    Toast.makeText(OptionsScreen.this, getString(R.string.can_not_send_query), Toast.LENGTH_LONG).show();
                                } else {
                                    applicationHeader.setLogoImageSettings(getString(R.string.query), R.color.black, R.drawable.ic_logo_small_black, 0);
                                    pushFragments(Constants.TAB_QUERY, new QueryFragment(), false, false);
                                }

                            } else if (newSelectedTabTag.equals(Constants.TAB_EMAIL)) {
                                applicationHeader.setLogoImageSettings(getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black, 0);
                                pushFragments(Constants.TAB_EMAIL, new MailFragment(), false, false);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Inflates the tab indicator layout without a parent and sets the given drawable resource as
     * its icon.
     */
    private View createTabView(final int id) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
        imageView.setImageDrawable(getResources().getDrawable(id));
        return view;
    }

    /**
     * Created in onCreate; the tab code uses it to switch the header title and logo.
     */
    public ApplicationHeader applicationHeader;

    /**
     * On a tab change, a tab with an empty stack gets its root screen and a tab with fragments
     * reshows its top fragment. The PDM root is shown here without being pushed, and the call tab
     * never pushes anything. So switching to either with an empty stack takes the root path again,
     * and for the call tab that means starting CallActivity each time.
     */
    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            mCurrentTab = tabId;
            if (mStacks.get(tabId).size() == 0) {
                if (tabId.equals(Constants.TAB_PDM)) {
                    pushFragments(tabId, new PdmFragment(), false, false);
                    applicationHeader.setLogoImageSettings(getString(R.string.pdm), R.color.black, R.drawable.ic_logo_small_black, 0);
                } else if (tabId.equals(Constants.TAB_CALL)) {
                    Intent intentCall = new Intent(OptionsScreen.this, CallActivity.class);
                    startActivity(intentCall);
                } else if (tabId.equals(Constants.TAB_QUERY)) {
                    if (jobDetailBean != null && !TextUtils.isEmpty(jobDetailBean.getLineNumber())) {
                        pushFragments(tabId, new QueryFragment(), false, true);
                        applicationHeader.setLogoImageSettings(getString(R.string.query), R.color.black, R.drawable.ic_logo_small_black, 0);
                    } else {
                        Toast.makeText(OptionsScreen.this, getString(R.string.can_not_send_query), Toast.LENGTH_LONG).show();
                    }

                } else if (tabId.equals(Constants.TAB_EMAIL)) {
                    pushFragments(tabId, new MailFragment(), false, true);
                    applicationHeader.setLogoImageSettings(getString(R.string.message), R.color.black, R.drawable.ic_logo_small_black, 0);
                }
            } else {
                pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
            }
        }
    };

    /*
     * Shows a fragment in the tab identified by tag. shouldAdd -> push the
     * fragment onto the tab's navigation stack (mStacks.get(tag)), replacing
     * any earlier instance of the same fragment class. shouldAnimate is not
     * used.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {

        // The fragment's class name identifies the existing stack entries to drop before the new
        // instance is pushed. For example, pushing a new MailFragment onto [MailFragment] leaves
        // [new MailFragment].
        final String backStateName = fragment.getClass().getName();

        if (shouldAdd) {
            for (int i = 0; i < mStacks.get(tag).size(); i++) {
                if (mStacks.get(tag).get(i).getClass().getName().equals(backStateName)) {
                    mStacks.get(tag).remove(i);
                }
            }

            mStacks.get(tag).push(fragment);
        }
        // The fragment is shown whether or not it was pushed, so a shouldAdd of false changes the
        // screen but leaves the stack as it was.
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction ft = manager.beginTransaction();

        ft.replace(R.id.realtabcontent, fragment);


        ft.commit();
    }

    public void popFragments() {

        // Needs at least two entries in the current tab's stack; onBackPressed finishes instead
        // when the stack holds zero or one.
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

        /*
         * The top of the stack is the current fragment, so the one below it
         * is the fragment to go back to.
         */
        mStacks.get(mCurrentTab).pop();

        /*
         * Show the target fragment.
         */
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.realtabcontent, fragment);

        ft.commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;

            case R.id.imgHeader:
                MCCApplication.sholdSendCommand = true;
                sendToMainMenu();
                break;

            case R.id.imgProfile:

                Intent intentProfile = new Intent(this, ProfileActivity.class);
                startActivity(intentProfile);
                break;

            default:
                break;
        }

    }

    public void sendToMainMenu() {
        Intent intentMainMenu = new Intent(OptionsScreen.this, MainMenuActivity.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentMainMenu);
        finish();

    }

    @Override
    public void onBackPressed() {
        // With zero or one fragment on the current tab's stack there is nothing to go back to
        // inside the tab, so the activity finishes. For example, with [PdmFragment] it finishes,
        // and with [QueryFragment, X] it pops back to QueryFragment.
        if (mStacks.get(mCurrentTab).size() == 0) {
            finish();
        } else {
            if (mStacks.get(mCurrentTab).size() == 1) {
                mCurrentTab = null;
                finish();
                return;
            }
            // Going back inside a tab sets the application-wide send-command flag, which onStart
            // and onStop check before reconnecting or disconnecting.
            MCCApplication.sholdSendCommand = true;
            popFragments();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results only to the top fragment of the current tab, and only when that tab's
        // stack exists and is non-empty. Otherwise the result is dropped.
        if (mStacks != null && mStacks.get(mCurrentTab) != null && mStacks.get(mCurrentTab).size() != 0) {
            mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Lets callers show or hide the whole tab host with a View visibility constant.
     */
    public void setTabsVisibility(int visibility) {
        mTabHost.setVisibility(visibility);
    }

}
