/*
 * Robolectric tests for the driver profile screen: it shows the driver number and app version,
 * opens a web portal, clears local jobs and mail on a confirmed reset, and logs off only when
 * dispatch allows it. Each test seeds state with the DriverTestBase helpers (log in, push dispatch
 * lines, launch a screen). It then waits with awaitCommand for the socket command the screen
 * sends, such as RESET or O. Only after that does it check preferences, the database and the next
 * started activity. Replies are handled off the test thread, so each wait uses waitFor with a
 * timeout instead of asserting at once.
 */
package com.ixronix.phase2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixronix.phase2.activity.LoginActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.ProfileActivity;
import com.ixronix.phase2.activity.SplashActivity;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends DriverTestBase {

    /**
     * Application context, used to resolve string resources and to open a DBHelper on the same
     * database the app writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsDriverAndResetClearsJobsAndMail() throws Exception {
        // One pushed job, one pushed mail and a current job give reset something to clear; the
        // cancel branch below checks that the counts of 1 and 1 survive.
        loggedIn();
        push("j 5001 S");
        push("m hello");
        Preferences.setCurrentJob(new CurrentJob("5001", "PICKUP"));
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        menu.findViewById(R.id.imgProfile).performClick();
        ProfileActivity profile = follow(menu, ProfileActivity.class);
        assertEquals(DRIVER, text(profile, R.id.txtDriverNo));
        assertTrue(text(profile, R.id.txtVersion).contains("1.0.0.15"));

        profile.findViewById(R.id.imgProfileMenu).performClick();
        // getNextStartedActivity consumes the portal intent, so the peekNextStartedActivity wait
        // in the reset step sees only what reset itself starts.
        Intent portal = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        // Only the scheme is checked, so the portal address itself can change without breaking the
        // test.
        assertEquals("https", portal.getData().getScheme());

        // Reset asks first; Cancel leaves everything as it was
        profile.findViewById(R.id.txtReset).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.reset_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the queued dismissal on the main looper; without it isShowing could still be
        // true.
        idle();
        assertFalse(ask.isShowing());
        DBHelper db = new DBHelper(app);
        assertEquals(1, db.getAllJobDetailBeans().size());
        assertEquals(1, db.getUnreadMailCount());

        profile.findViewById(R.id.txtReset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The data is cleared only once the RESET exchange has run, and the next screen starts
        // later, so the test waits for the command first and then polls for the started activity.
        awaitCommand("RESET");
        // peek rather than get leaves the intent queued for follow to consume below.
        waitFor("reset", 15000, () -> shadowOf(profile).peekNextStartedActivity() != null);
        assertTrue(db.getAllJobDetailBeans().isEmpty());
        assertEquals(0, db.getUnreadMailCount());
        assertNull(Preferences.getCurrentJob());
        menu = follow(profile, MainMenuActivity.class);
        // After reset the main menu shows the no-job text and hides both the job and mail
        // counters.
        assertEquals(app.getString(R.string.no_job_available), text(menu, R.id.txtPickUp));
        assertEquals(View.GONE, menu.findViewById(R.id.txtJobCounter).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.txtMailCount).getVisibility());
    }

    /** Back in the app, logged in: the app restarts HandShakeService and the location alarm. */
    private ProfileActivity resumeOnProfile() throws Exception {
        loggedIn();
        // Marks the app as already started, so the profile screen resumes as after a return to the
        // app and not as a fresh start.
        Preferences.setAppStartedStatus(true);
        MCCApplication.sholdSendCommand = true;   // as in a fresh process; other tests may leave it off
        ProfileActivity profile = launch(ProfileActivity.class, null);
        // Runs the services the launch queued, so the handshake service sends its C command to the
        // test's dispatch.
        runStartedServices();
        // Waiting for C here means the handshake has finished before the caller clicks Log Off and
        // waits for O.
        awaitCommand("C");
        return profile;
    }

    @Test
    public void logOffAllowedReturnsToLogin() throws Exception {
        ProfileActivity profile = resumeOnProfile();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm, the location alarm started on resume, must exist before log off so
        // its removal can be checked.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        profile.findViewById(R.id.txtLogOff).performClick();
        awaitCommand("O");
        waitFor("log off", 15000, () -> shadowOf(profile).peekNextStartedActivity() != null);
        assertFalse(Preferences.getISLOGIN());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // With ISLOGIN now false, the splash screen routes on to login, which the second follow
        // checks.
        follow(follow(profile, SplashActivity.class), LoginActivity.class);
    }

    @Test
    public void logOffWithJobInProgressIsRefused() throws Exception {
        loggedIn();
        // The test opens the socket itself and sends an A command for job 5001. Dispatch then has
        // a job in progress, and the later O is answered with a refusal.
        assertTrue(Communication.connectSocket());
        // The post-increment uses the current sequence number for this command and advances the
        // counter, so the app's own next command gets a fresh number.
        Communication.sendCommand(Communication.commandStringForJob(AppUtil.socketCounter++, "A", "5001", ";"));
        ProfileActivity profile = launch(ProfileActivity.class, null);
        profile.findViewById(R.id.txtLogOff).performClick();
        awaitCommand("O");
        waitFor("refusal", 15000, () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.pending_job_cannot_logoff), ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.getISLOGIN());
        // A refused log off leaves the driver on the profile screen, with nothing started.
        assertNull(shadowOf(profile).peekNextStartedActivity());
    }
}
