package com.ixronix.phase2;

import android.widget.Button;
import android.widget.EditText;

import com.ixronix.phase2.activity.ConfirmationActivity;
import com.ixronix.phase2.activity.LoginActivity;
import com.ixronix.phase2.activity.SplashActivity;
import com.ixronix.phase2.common.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFlowTest extends DriverTestBase {

    @Test
    public void loginWithDispatchOpensConfirmation() throws Exception {
        LoginActivity login = follow(launch(SplashActivity.class, null), LoginActivity.class);
        runStartedServices();
        ((EditText) login.findViewById(R.id.edtDriverNo)).setText(DRIVER);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(PASSWORD);
        ((Button) login.findViewById(R.id.btnSubmit)).performClick();
        String body = awaitCommand("l");
        waitFor("login", 15000, () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(body, body.contains(";" + DRIVER + ";" + PASSWORD + ";AND"));
        assertEquals(DRIVER, Preferences.getUsername());
        follow(login, ConfirmationActivity.class);
    }

    @Test
    public void pushedJobIsStored() throws Exception {
        loggedIn();
        push("j 5001 S");
        assertEquals(1, new com.ixronix.phase2.database.DBHelper(RuntimeEnvironment.getApplication()).getAllJobDetailBeans().size());
    }
}
