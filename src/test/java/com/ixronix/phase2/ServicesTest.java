/*
 * Tests the app's background parts. The location alarm set after login sends a g command with the
 * GPS fix. Connectivity broadcasts reconnect with C or close the socket. A GCM message becomes a
 * notification that opens the splash screen, and the socket check screen sends a device identifier
 * and logs dispatch's reply. deliver resolves the app service declared for an intent action and
 * starts it, as the system would. login fills and submits the login form.
 */
package com.ixronix.phase2;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;

import com.ixronix.phase2.activity.ConfirmationActivity;
import com.ixronix.phase2.activity.LoginActivity;
import com.ixronix.phase2.activity.MainActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.SplashActivity;
import com.ixronix.phase2.utils.Communication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends DriverTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app's service that answers the action, as the system (or GCM) would. */
    private void deliver(Intent intent) {
        intent.setPackage(app.getPackageName());
        // resolveService returns null when no service in the package matches, which then fails
        // here with a NullPointerException.
        intent.setClassName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        app.startService(intent);
    }

    private LoginActivity login(LoginActivity login) throws Exception {
        ((EditText) login.findViewById(R.id.edtDriverNo)).setText(DRIVER);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnSubmit).performClick();
        return login;
    }

    @Test
    public void loginAlarmSendsGpsPosition() throws Exception {
        LoginActivity login = login(follow(launch(SplashActivity.class, null), LoginActivity.class));
        // The login screen starts the confirmation screen only after dispatch answers, so the test
        // polls for it.
        waitFor("login", 15000, () -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, ConfirmationActivity.class);
        loggedIn();   // as the safety confirmation leaves it
        // Runs the services the login queued, including the one that schedules the location alarm.
        runStartedServices();
        // The fix is set before the alarm fires so the g command can carry it.
        gpsAt(-37.8136, 144.9631);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm repeats every 60000 ms, one minute.
        assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        runStartedServices();
        // The g command ends with the latitude and longitude set above.
        assertTrue(awaitCommand("g").endsWith(";-37.8136;144.9631"));
    }

    @Test
    public void networkBackReconfirmsAndLossClosesSocket() throws Exception {
        loggedIn();
        launch(MainMenuActivity.class, null);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network plus the connectivity broadcast makes the app reconnect and
        // send C with the stored driver and password.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(awaitCommand("C").endsWith(";C;" + DRIVER + ";" + PASSWORD));

        // A null active network reads as no connection; the app closes its socket, so a later send
        // throws IOException.
        shadowOf(net).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertThrows(IOException.class, () -> Communication.sendCommand(":,"));
    }

    @Test
    public void gcmMessagePostsNotificationOpeningTheApp() throws Exception {
        // The GCM receive action with from and data extras; the data text becomes the notification
        // body.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567").putExtra("data", "New job waiting"));
        runStartedServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New job waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        // Firing the notification's content intent must start the splash screen.
        notification.contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void socketCheckScreenSendsIdentifierAndLogsReply() throws Exception {
        // Sets the ANDROID_ID that the screen reads and sends.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The screen logs dispatch's reply with System.out, so stdout is captured until the reply
        // appears, then restored in finally.
        System.setOut(new PrintStream(log, true));
        try {
            launch(MainActivity.class, null);
            waitFor("reply", 5000, () -> log.toString().contains("Message received from the server : "));
        } finally {
            System.setOut(out);
        }
        // The sent message separates its fields with U+037E instead of semicolons and ends with
        // the identifier set above.
        assertTrue(server.received().contains("0\u037el\u037e3176\u037e1900\u037e9774d56d682e549c"));
        assertTrue(log.toString(), log.toString().contains("Message received from the server : 5:1;a;0,"));
    }
}
