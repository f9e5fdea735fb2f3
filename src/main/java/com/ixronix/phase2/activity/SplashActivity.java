package com.ixronix.phase2.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixronix.phase2.common.Preferences;

/**
 * Launcher screen without a layout. A logged-in driver goes straight to the main menu, anyone else
 * to the login screen, and this screen finishes so Back cannot return to it.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (Preferences.getISLOGIN()) {
            intent = new Intent(SplashActivity.this, MainMenuActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
