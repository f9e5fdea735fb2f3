/*
 * Tests app start, login and the safety confirmation checklist. The login tests fill the form
 * through type and check the l command, including the GCM token taken from InstanceID. They also
 * check the toasts for refused, incomplete or offline attempts, the disclaimer drawer, and a token
 * refresh that starts RegistrationIntentService again. The confirmation tests tick checklist rows
 * and watch the button switch between call fleet and confirm; only a confirm sends C and opens the
 * main menu.
 */
package com.ixronix.phase2;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.brivetia.gcmlibrary.services.BrivetiaInstanceIDListenerService;
import com.brivetia.gcmlibrary.services.RegistrationIntentService;
import com.google.android.gms.iid.InstanceID;
import com.ixronix.phase2.activity.ConfirmationActivity;
import com.ixronix.phase2.activity.LoginActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.SplashActivity;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.services.HandShakeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: start, log in, safety confirmation. */
public class StartLoginConfirmTest extends DriverTestBase {

    @Test
    public void startOpensLoginWhenLoggedOutAndMainMenuWhenLoggedIn() {
        follow(launch(SplashActivity.class, null), LoginActivity.class);
        loggedIn();
        follow(launch(SplashActivity.class, null), MainMenuActivity.class);
    }

    @Test
    public void loginCarriesGcmTokenAndOpensConfirmation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = follow(launch(SplashActivity.class, null), LoginActivity.class);
        // Runs the queued registration service so a GCM token is obtained and broadcast to the
        // login screen.
        runStartedServices();
        // The token the app should have received, read independently so the login screen's field
        // and the sent command can be compared with it.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        // the service's worker thread broadcasts the token; wait until Login's receiver has it
        waitFor("token broadcast", 5000, () -> token.equals(ReflectionHelpers.getField(login, "token")));

        type(login, DRIVER, PASSWORD);
        ((CheckBox) login.findViewById(R.id.chkRemember)).setChecked(true);
        login.findViewById(R.id.btnSubmit).performClick();
        // The command carries the driver and password, then AND joined directly to the token.
        assertTrue(awaitCommand("l").endsWith(";l;a10015;" + DRIVER + ";" + PASSWORD + ";AND" + token));
        waitFor("confirmation", 10000, () -> shadowOf(login).peekNextStartedActivity() != null);

        // Remember was ticked, so the credentials and the remember flag are stored.
        assertEquals(DRIVER, Preferences.getUsername());
        assertEquals(PASSWORD, Preferences.getPASSWORD());
        assertTrue(Preferences.getISRemember());
        // A successful login starts HandShakeService and schedules an alarm.
        assertEquals(HandShakeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        follow(login, ConfirmationActivity.class);
    }

    @Test
    public void refusedOrIncompleteLoginStaysWithItsToast() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, DRIVER, "wrong");
        login.findViewById(R.id.btnSubmit).performClick();
        // A wrong password still goes to dispatch; the refusal comes back as the login_fail toast.
        assertTrue(awaitCommand("l").contains(";" + DRIVER + ";wrong;AND"));
        waitFor("login_fail toast", 10000, () -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Preferences.getISLOGIN());

        // Each missing-field case is rejected on the device with its own toast and sends nothing.
        Object[][] cases = {{"", "", R.string.str_enter_login_credentials}, {"", PASSWORD, R.string.str_enter_userName},
                {DRIVER, "", R.string.str_enter_password}};
        for (Object[] c : cases) {
            type(login, (String) c[0], (String) c[1]);
            login.findViewById(R.id.btnSubmit).performClick();
            assertEquals(login.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }
        // With no active network the login is refused with the no-connection toast before anything
        // is sent.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, DRIVER, PASSWORD);
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals(login.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Only the first, wrong-password attempt reached dispatch.
        assertEquals(1, server.received().size());
    }

    @Test
    public void disclaimerDrawerAndTokenExpiry() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        View disclaimer = login.findViewById(R.id.lnrContent);
        login.findViewById(R.id.btnDrawer).performClick();
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
        login.findViewById(R.id.btnDrawerIn).performClick();
        assertEquals(View.GONE, disclaimer.getVisibility());

        // the GCM host tells the listener service that the token must change; Login fetches a new one
        Application app = RuntimeEnvironment.getApplication();
        // The empty loop drains the started-service queue, so the next getNextStartedService
        // returns only what the listener service starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // startCommand with flags 0 and startId 1 delivers the token-refresh intent to the
        // listener.
        Robolectric.buildService(BrivetiaInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        idle();
        Intent fetch = shadowOf(app).getNextStartedService();
        assertNotNull("no new token fetched", fetch);
        assertEquals(RegistrationIntentService.class.getName(), fetch.getComponent().getClassName());
    }

    @Test
    public void confirmSendsConfirmationAndOpensMainMenu() throws Exception {
        Preferences.setUsername(DRIVER);
        Preferences.setPassword(PASSWORD);
        ConfirmationActivity confirm = launch(ConfirmationActivity.class, null);
        ((ListView) confirm.findViewById(R.id.lstConfirm)).performItemClick(null, 5, 0);
        Button button = confirm.findViewById(R.id.btnCall);
        assertEquals(confirm.getString(R.string.confirm), button.getText().toString());
        button.performClick();
        assertTrue(awaitCommand("C").endsWith(";C;" + DRIVER + ";" + PASSWORD));
        waitFor("main menu", 12000, () -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertTrue(Preferences.getISLOGIN());
        follow(confirm, MainMenuActivity.class);
    }

    @Test
    public void checklistFlipsButtonBetweenCallFleetAndConfirm() {
        Preferences.setUsername(DRIVER);
        Preferences.setPassword(PASSWORD);
        ConfirmationActivity confirm = launch(ConfirmationActivity.class, null);
        ListView list = confirm.findViewById(R.id.lstConfirm);
        Button button = confirm.findViewById(R.id.btnCall);
        String callFleet = confirm.getString(R.string.call_fleet);
        String confirmText = confirm.getString(R.string.confirm);
        assertEquals(callFleet, button.getText().toString());
        // Rows 0 to 4 are ticked one at a time; the button stays on call fleet until the fifth,
        // which also ticks Check All.
        for (int row = 0; row < 5; row++) {
            assertEquals(callFleet, button.getText().toString());
            list.performItemClick(null, row, 0);
        }
        assertEquals("five rows tick Check All", confirmText, button.getText().toString());
        // Unticking row 2 brings back call fleet, and the button then dials the fleet number
        // instead of confirming.
        list.performItemClick(null, 2, 0);
        assertEquals(callFleet, button.getText().toString());
        button.performClick();
        Intent dial = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0200000000", dial.getDataString());
        list.performItemClick(null, 2, 0);
        assertEquals(confirmText, button.getText().toString());
        // Clicking Check All while everything is ticked clears every row.
        list.performItemClick(null, 5, 0);
        assertEquals("Check All off clears every row", callFleet, button.getText().toString());
        // Ticking four of the five rows is not enough, so the button stays on call fleet.
        for (int row = 0; row < 4; row++) {
            list.performItemClick(null, row, 0);
        }
        assertEquals(callFleet, button.getText().toString());
        // Ticking rows and dialing send nothing to dispatch.
        assertTrue(server.received().isEmpty());
    }

    /**
     * Sets both login fields; the empty strings passed in model missing input.
     */
    private static void type(LoginActivity login, String driver, String password) {
        ((EditText) login.findViewById(R.id.edtDriverNo)).setText(driver);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
    }
}
