/*
 * Shared base activity that starts and stops background work as the app moves between foreground
 * and background. onStop records in Preferences whether the whole app went to the background. The
 * next onStart reads that flag: if set, it re-sends a login confirmation, reschedules the location
 * alarm and restarts HandShakeService. MCCApplication.sholdSendCommand gates both sides, so a
 * subclass can clear it to keep the connection alive while another app is shown.
 */
package com.ixronix.phase2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.services.HandShakeService;
import com.ixronix.phase2.services.SocketAcknowledgeRunnable;
import com.ixronix.phase2.utils.AndroidLog;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends Activity {
	
	private final static String TAG = BaseActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context with Calligraphy so that custom fonts apply to this activity's views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This block runs only on the first onStart after the app returns from the background, and
		// only while sholdSendCommand is true.
		if (Preferences.isAppStarted() && MCCApplication.sholdSendCommand) {
			if (Preferences.getISLOGIN() && AppUtil.isInternetConnection()
					&& Preferences.getUsername() != null && Preferences.getPASSWORD() != null) {
				Log.e("", "application Resume");
				// The post-increment gives each command the next socket sequence number.
				String commandStr = Communication.commandStringForConfirm(AppUtil.socketCounter++,
						Constants.CMD_LOGIN_CONFIRM, Preferences.getUsername(),
						Preferences.getPASSWORD());
				// The network send runs on its own thread so that onStart is not blocked.
				new Thread(new SocketAcknowledgeRunnable(commandStr, true)).start();
			}
			AppUtil.scheduleSendLocationDataAlarm(BaseActivity.this);
			this.startService(new Intent(BaseActivity.this, HandShakeService.class));
			// Clearing the flag stops the next activity's onStart from repeating this resume work.
			Preferences.setAppStartedStatus(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(AppUtil.isApplicationBroughtToBackground())
				Preferences.setAppStartedStatus(true);
		else
				Preferences.setAppStartedStatus(false);
		// The alarm, the handshake service and the socket are torn down only when the whole app
		// leaves the foreground, not on moves between its own activities.
		if (AppUtil.isApplicationBroughtToBackground() && MCCApplication.sholdSendCommand) {
			AndroidLog.appendLogFile(TAG,"Send app to background");
			AppUtil.cancelSendLocationDataAlarm(BaseActivity.this);

			this.stopService(new Intent(
					BaseActivity.this,
					HandShakeService.class));
			Communication.disconnectSocket();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		boolean isScreenOn;
		// isScreenOn is used below API 20 and isInteractive from API 20 on.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT_WATCH) {
			isScreenOn = powerManager.isScreenOn();
		} else {
			isScreenOn = powerManager.isInteractive();
		}
		// Turning the screen off tears down the same background work as going to the background.
		if (!isScreenOn) {
			AndroidLog.appendLogFile(TAG,"Screen Off");
			AppUtil.cancelSendLocationDataAlarm(BaseActivity.this);

			this.stopService(new Intent(
					BaseActivity.this,
					HandShakeService.class));
			Communication.disconnectSocket();
		}
 	}
	
	/**
	 * Marks the user logged out and stops background work. It then opens SplashActivity as the
	 * only activity in a new task and finishes this one.
	 */
	public void logoffDoneTask() {
		Preferences.setIsLogIn(false);
		this.stopService(new Intent(this, HandShakeService.class));
		AppUtil.cancelSendLocationDataAlarm(BaseActivity.this);
		Intent intentLogOff = new Intent(BaseActivity.this, SplashActivity.class);
		intentLogOff.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentLogOff);
		finish();
	}
	
	/**
	 * The flags clear the task, so the main menu becomes the only activity on the back stack.
	 */
	public void sendToMainMenuActivity() {
		Intent intentMainMenu = new Intent(BaseActivity.this, MainMenuActivity.class);
		intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentMainMenu);
		finish();
	}
}
