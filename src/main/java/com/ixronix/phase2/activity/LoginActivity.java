/*
 * Presents a driver login form, checks that both fields are filled, and sends a login command over
 * a socket on a background thread. A reply that is not blank and does not contain "fail" leads to
 * scheduling location alarms, restarting the handshake service, saving the remember-me choice and
 * opening ConfirmationActivity. A push token is requested from RegistrationIntentService and
 * delivered by broadcast into the token field, which is included in the login command. The token
 * receiver is registered in onStart and unregistered in onStop. Socket outcomes reach the screen
 * through a Handler that hides the progress dialog and shows toasts.
 */
package com.ixronix.phase2.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.services.HandShakeService;
import com.ixronix.phase2.services.SocketRunnableLogin;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;
import com.brivetia.gcmlibrary.common.GCMConstants;
import com.brivetia.gcmlibrary.common.GcmTokenRefreshInterface;
import com.brivetia.gcmlibrary.receiver.GCMTokenReceiver;
import com.brivetia.gcmlibrary.services.RegistrationIntentService;

public class LoginActivity extends BaseActivity implements View.OnClickListener, SocketResponse {

    private final static String TAG = LoginActivity.class.getSimpleName();
    private LinearLayout lnrContent;
    private Button btndrawerHandle, btndrawerHandleIn;
    private TextView txtVerNo;
    private EditText edtDriverNo, edtPassword;
    private Button btnSubmit;
    private CheckBox cbRemember;

    /**
     * Called by GCMTokenReceiver: a new token replaces the field that the next login sends, and
     * expiry immediately asks for a fresh one.
     */
    private GcmTokenRefreshInterface gcmTokenRefreshInterface = new GcmTokenRefreshInterface() {
        @Override
        public void onTokenGenerate(String token) {
            Log.e(TAG, token + "");
            LoginActivity.this.token = token;
        }

        @Override
        public void onTokenExpire() {
            getToken();
        }
    };
    private GCMTokenReceiver gcmTokenReceiver;
    /**
     * Null until the first token broadcast arrives; onResume keeps requesting one while it is
     * null, and a login sends whatever value is present, possibly null.
     */
    private String token;

    @Override
    protected void onStart() {
        super.onStart();
        // One receiver handles both refresh and expiry broadcasts; onStop unregisters this
        // instance, so a new one is made on every start.
        gcmTokenReceiver = new GCMTokenReceiver(gcmTokenRefreshInterface);
        registerReceiver(gcmTokenReceiver, new IntentFilter(GCMConstants.BROADCAST_GCM_TOKEN_REFRESH));
        registerReceiver(gcmTokenReceiver, new IntentFilter(GCMConstants.BROADCAST_GCM_TOKEN_EXPIRE));


    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        // Only fades the button on press and restores it on release or cancel; returning false
        // lets the click still reach onClick.
        btnSubmit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        btnSubmit.startAnimation(AppUtil.decreaseAlpha());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnSubmit.startAnimation(AppUtil.increaseAlpha());
                        break;
                }
                return false;
            }
        });
    }

    private void initViews() {
        lnrContent = (LinearLayout) findViewById(R.id.lnrContent);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btndrawerHandle = (Button) findViewById(R.id.btnDrawer);
        btndrawerHandleIn = (Button) findViewById(R.id.btnDrawerIn);
        txtVerNo = (TextView) findViewById(R.id.txtVerNo);
        edtDriverNo = (EditText) findViewById(R.id.edtDriverNo);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        cbRemember = (CheckBox) findViewById(R.id.chkRemember);

        btnSubmit.setOnClickListener(this);
        btndrawerHandle.setOnClickListener(this);
        btndrawerHandleIn.setOnClickListener(this);


        // Fields are prefilled only when a previous successful login saved the remember flag as
        // true.
        if (Preferences.getISRemember()) {
            edtDriverNo.setText(Preferences.getUsername());
            edtPassword.setText(Preferences.getPASSWORD());

        }

        cbRemember.setChecked(Preferences.getISRemember());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A token request is issued on each resume until a token has arrived.
        if (token == null)
            getToken();

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            txtVerNo.setText("V " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens by sliding the content panel up and showing it, or closes by sliding it down and
     * hiding it; visibility changes at once while the animation plays.
     */
    private void OpenCloseDisclaimer(boolean isToOpenDrawer) {
        if (isToOpenDrawer) {
            Animation disclaimerin = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            lnrContent.startAnimation(disclaimerin);
            lnrContent.setVisibility(View.VISIBLE);
        } else {
            Animation boottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            lnrContent.startAnimation(boottomIn);
            lnrContent.setVisibility(View.GONE);
        }
    }

    /**
     * The token is not returned here; it arrives later through the broadcast handled by
     * gcmTokenRefreshInterface.
     */
    public void getToken() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("senderId", Constants.GCM_KEY);
        startService(intent);
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.btnSubmit:
                onLoginButtonClick();
                break;

            case R.id.btnDrawer:
                OpenCloseDisclaimer(true);
                break;

            case R.id.btnDrawerIn:
                OpenCloseDisclaimer(false);
                break;
        }
    }

    private void onLoginButtonClick() {
        // The counter is reset and then post-incremented, so the login command carries 0 and the
        // counter is 1 afterwards.
        AppUtil.socketCounter = 0;
        if (checkLoginFields()) {
            if (AppUtil.isInternetConnection()) {
                MCCApplication.getApp().showProgressDialog(this, "Loading...");

                // Trimmed values are sent to the server, while loginTask saves the untrimmed field
                // text.
                String UserName = edtDriverNo.getText().toString().trim();
                String Password = edtPassword.getText().toString().trim();
                String commandStr = Communication.commandStringForLogin(AppUtil.socketCounter++, Constants.CMD_LOGIN, Constants.VER_NO, UserName, Password, token);
                // SocketRunnableLogin receives this activity as its callback and reports the
                // result through onGetResponse.
                new Thread(new SocketRunnableLogin(commandStr, this)).start();
            } else {
                Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }


    private void loginTask() {
        // The alarm is cancelled before it is scheduled, and the handshake service is stopped
        // before it is started, so each successful login restarts both.
        AppUtil.cancelSendLocationDataAlarm(this);
        AppUtil.scheduleSendLocationDataAlarm(this);

        stopService(new Intent(this, HandShakeService.class));
        startService(new Intent(this, HandShakeService.class));

        // Save the remember-me flag and the entered credentials
        Preferences.setIsRemeber(cbRemember.isChecked());
        Preferences.setUsername(edtDriverNo.getText().toString());
        Preferences.setPassword(edtPassword.getText().toString());

        // Login succeeded, go to ConfirmationActivity
        Intent intent = new Intent(this, ConfirmationActivity.class);

        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back does not return to it.
        finish();
    }


    /**
     * The both-empty case is tested first so it gets one combined message. Checks use untrimmed
     * text, so spaces-only input passes here but is sent trimmed to empty.
     */
    private boolean checkLoginFields() {
        boolean valid = false;

        if (TextUtils.isEmpty(edtDriverNo.getText().toString()) && TextUtils.isEmpty(edtPassword.getText().toString())) {
            Toast.makeText(this, getString(R.string.str_enter_login_credentials), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(edtDriverNo.getText().toString())) {
            Toast.makeText(this, getString(R.string.str_enter_userName), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(edtPassword.getText().toString())) {
            Toast.makeText(this, getString(R.string.str_enter_password), Toast.LENGTH_LONG).show();
        } else
            valid = true;

        return valid;
    }

    /**
     * Message codes: 0 hides the progress dialog, 1 shows the socket error toast, 2 shows the
     * login failure toast; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(LoginActivity.this, getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(gcmTokenReceiver);
    }

    @Override
    public void onGetResponse(final Constants.Response status, String command, String responce) {
        // The dialog is hidden before any outcome is handled, so it closes for every status; a
        // status other than SUCCESS or ERROR only hides it.
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS)) {
            // The check is case-sensitive and matches "fail" anywhere in the reply. For example,
            // "ok" logs in, while "" or "login failed" posts code 2.
            if (responce.trim().length() > 0 && !responce.contains("fail")) {
                loginTask();
            } else
                handler.sendEmptyMessage(2);
        } else if (status.equals(Constants.Response.ERROR)) {
            handler.sendEmptyMessage(1);
        }
    }
}
