/*
 * Tests the main menu and the dispatch pushes that reach it: the per-service counters, the
 * current-job banner, the mail count, the activity each tile opens, job offers shown as JobDialog,
 * cancels, logout, and resending an accept that could not be sent. Some tests push lines directly.
 * Others queue a line with the server's operator for a running HandShakeService to poll, then wait
 * for the screen to change and for the acknowledgements. State shared across steps lives in
 * Preferences, the DBHelper database, MCCApplication's pending map and Robolectric's dialog and
 * toast registries, which the helpers at the end read.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.ixronix.phase2.activity.CallActivity;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.JobDetailActivity;
import com.ixronix.phase2.activity.JobDetailDisplayActivity;
import com.ixronix.phase2.activity.LoginActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.activity.ProfileActivity;
import com.ixronix.phase2.activity.SplashActivity;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.dialog.JobDialog;
import com.ixronix.phase2.services.HandShakeService;
import com.ixronix.phase2.utils.Communication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import dispatch.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 6: main menu, dispatch pushes through HandShakeService, accepting an offered job. */
public class MainMenuPushTest extends DriverTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainMenuShowsCountsCurrentJobMailAndOpensEachTile() throws Exception {
        loggedIn();
        // Four jobs of types S, S, V and P arrive. 5003 then becomes the current job at its
        // delivery stage, and one mail arrives.
        for (String line : new String[] {"j 5001 S", "j 5002 S", "j 5003 V", "j 5004 P", "@ 5003 D", "m Hello"}) {
            push(line);
        }
        // Starting from SplashActivity, a logged-in driver is taken on to the main menu.
        MainMenuActivity menu = follow(launch(SplashActivity.class, null), MainMenuActivity.class);
        // The message names the arcs in order. The expected counts are 2 S, 1 V, 0 R and 1 P. 5003
        // is current and still counted, so the counter shows 4.
        assertEquals("S V R P", "2 1 0 1", arc(menu, R.id.progressStandardService) + " " + arc(menu, R.id.progressVipService)
                + " " + arc(menu, R.id.progressRedHotService) + " " + arc(menu, R.id.progressPOTService));
        assertEquals("4", text(menu, R.id.txtJobCounter));
        // 5003 as the stand-in makes it up: to 58 Sample Rd, Richmond
        assertEquals("DELIVERY #5003", text(menu, R.id.txtPickUp));
        assertEquals("58 Sample Rd, Richmond", text(menu, R.id.txtJobPickupAddress));
        assertEquals("1", text(menu, R.id.txtMailCount));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.txtMailCount).getVisibility());

        // Each row holds the view to click, the activity it should start and its expected
        // "screen_name" extra, null where none is sent.
        Object[][] tiles = {{R.id.llMessages, OptionsScreen.class, "email"}, {R.id.llQuery, OptionsScreen.class, "query"},
                {R.id.llPdm, OptionsScreen.class, "pdm"}, {R.id.llCall, CallActivity.class, null},
                {R.id.llLocation, JobDetailDisplayActivity.class, null}, {R.id.llReport, IncidentReportTabActivity.class, "incident"},
                {R.id.imgProfile, ProfileActivity.class, null}, {R.id.txtShowJobs, JobDetailActivity.class, null}};
        for (Object[] tile : tiles) {
            menu.findViewById((Integer) tile[0]).performClick();
            // getNextStartedActivity consumes the intent, so each click is checked against only
            // the activity it started.
            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), opened.getComponent().getClassName());
            assertEquals(tile[2], opened.getStringExtra("screen_name"));
        }
        // The amenities tile opens a web page through an ACTION_VIEW intent instead of an app
        // screen.
        menu.findViewById(R.id.llAmenities).performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://toiletmap.gov.au/", browser.getDataString());
    }

    @Test
    public void countsSkipUnknownTypesAndPickupOnlyCurrentJobHidesTheJobList() throws Exception {
        loggedIn();
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        // With no jobs and no mail, the counter, the job-list link and the mail badge are all
        // hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.txtJobCounter).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.txtShowJobs).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.txtMailCount).getVisibility());
        assertEquals(menu.getString(R.string.no_job_available), text(menu, R.id.txtPickUp));

        // Type "v" is counted as V, while "X" is in no counter and not in the total. That leaves
        // 6001 and 5001 for a counter of 2.
        push("j;" + job("6001", "v"));
        push("j;" + job("6002", "X"));
        push("j 5001 P");
        push("@ 5001 P");
        assertEquals("S V R P", "0 1 0 1", arc(menu, R.id.progressStandardService) + " " + arc(menu, R.id.progressVipService)
                + " " + arc(menu, R.id.progressRedHotService) + " " + arc(menu, R.id.progressPOTService));
        assertEquals("2", text(menu, R.id.txtJobCounter));
        assertEquals("PICKUP #5001", text(menu, R.id.txtPickUp));
        // The current job is at its pickup stage, and in that state the job-list link stays
        // hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.txtShowJobs).getVisibility());
    }

    @Test
    public void handShakeServiceBringsDispatchPushesToTheMainMenu() throws Exception {
        loggedIn();
        Preferences.setAppStartedStatus(true);   // back in front: the main menu reconfirms and starts the service
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        // Runs the service that the menu started, then waits for its "C" command before the
        // operator queues anything.
        runStartedServices();
        awaitCommand("C");
        List<String> ids = new ArrayList<>();

        // Every message id is kept so the final wait can check that each one was acknowledged.
        ids.add(operator("j 5001 S"));
        ids.add(operator("j 5002 V"));
        // Polls until both the counter and the number of offers showing on this menu reach 2,
        // since both are updated off the test thread.
        waitFor("two offers", 10000, () -> "2".equals(text(menu, R.id.txtJobCounter)) && offers(menu).size() == 2);
        // 5002 as the stand-in makes it up: from 3 Test St, Fitzroy
        assertEquals("You received a new Job 5002\n\n3 Test St\nFitzroy\n\nInstructions: Leave at reception",
                offerText(ShadowDialog.getLatestDialog()));
        // Each offer vibrates the device for 500 ms.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ids.add(operator("@ 5001 P"));
        ids.add(operator("m Hello"));
        waitFor("current job and mail", 10000, () -> "PICKUP #5001".equals(text(menu, R.id.txtPickUp))
                && "1".equals(text(menu, R.id.txtMailCount)));
        assertEquals("2 Test St, Carlton", text(menu, R.id.txtJobPickupAddress));
        // Once 5001 becomes current, no offer is left showing on the menu.
        assertTrue("offers closed", offers(menu).isEmpty());

        ids.add(operator("c 5002"));
        waitFor("cancel notice", 10000, () -> alertSays(menu.getString(R.string.cancel_job, "5002")));
        // Cancelling job 5002, which is not the current job, shows the cancel_job alert and drops
        // the counter to 1.
        assertEquals("1", text(menu, R.id.txtJobCounter));

        ids.add(operator("c 5001"));
        ids.add(operator("@S Fitzroy"));
        waitFor("current job cancelled", 10000, () -> alertSays("Your current job #5001 is cancel."));
        // Cancelling the current job 5001 shows its own alert. The banner resets only after the
        // positive button is clicked and idle() has run the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(menu.getString(R.string.no_job_available), text(menu, R.id.txtPickUp));
        menu.findViewById(R.id.llLocation).performClick();
        // With no current job, the location tile shows a toast instead of opening the detail
        // screen.
        assertEquals(menu.getString(R.string.no_job_available), ShadowToast.getTextOfLatestToast());
        waitFor("current suburb", 3000, () -> "Fitzroy".equals(Preferences.getCurrentSuburb()));

        // Every message the operator sent must be acknowledged by a received body ending in ";a;"
        // plus its id.
        waitFor("acknowledgements", 5000, () -> ids.stream().allMatch(id -> server.received().stream()
                .anyMatch(body -> body.endsWith(";a;" + id))));
        // The "o" line logs the driver out, and the menu goes to SplashActivity, which then goes
        // on to LoginActivity.
        operator("o");
        waitFor("logout", 10000, () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertFalse(Preferences.getISLOGIN());
        follow(follow(menu, SplashActivity.class), LoginActivity.class);
    }

    @Test
    public void unsentCommandIsResentWithTheHandshakeAndLeavesThePendingMapOnItsAck() throws Exception {
        loggedIn();
        launch(MainMenuActivity.class, null);
        push("j 5001 S");
        // The server is stopped and the socket dropped, so the accept cannot go out.
        server.stop();
        Communication.disconnectSocket();          // dispatch unreachable when the driver accepts
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        waitFor("accept tried", 5000, () -> "ACCEPTED".equals(new DBHelper(app).getCurrentJobDetailBean("5001").getJobStatus()));
        // The unsent accept is left as the one entry in the pending map, although the local status
        // already reads ACCEPTED.
        assertEquals(1, MCCApplication.getApp().getPendingMap().size());

        // The inherited field is reassigned, so awaitCommand and the later checks use the new
        // server.
        server = new DispatchServer(DRIVER, PASSWORD);
        server.start();
        ServiceController<HandShakeService> handShake = Robolectric.buildService(HandShakeService.class);
        // the service handshakes on its 18th tick and resends on its 5th (3 s apart): start it one tick before
        ReflectionHelpers.setField(handShake.get(), "counter", 17);
        // These fields must be set before create() starts the ticks, or the first ticks would not
        // use them.
        ReflectionHelpers.setField(handShake.get(), "pendingCounter", 4);
        handShake.create();
        try {
            assertTrue(awaitCommand("A").contains(";5001;"));
            // Exactly one handshake reached the new server before the resent accept.
            assertEquals(1, server.handshakes());
            waitFor("ack read", 10000, () -> MCCApplication.getApp().getPendingMap().isEmpty());
        } finally {
            handShake.destroy();
        }
        assertEquals("ACCEPTED", server.status("5001"));
    }

    @Test
    public void acceptingTheOfferSendsAcceptWithLocationAndCancelDials() throws Exception {
        loggedIn();
        gpsAt(-37.81, 144.96);
        MainMenuActivity menu = launch(MainMenuActivity.class, null);

        push("j 5001 S");
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer text starts with the job number followed by a newline.
        assertTrue(offerText(offer).startsWith("You received a new Job 5001\n"));
        offer.findViewById(R.id.txtOk).performClick();
        assertFalse(offer.isShowing());
        // The accept carries the job number and the coordinates given to gpsAt.
        assertTrue(awaitCommand("A").endsWith(";5001;-37.81;144.96"));
        assertEquals("ACCEPTED", server.status("5001"));
        waitFor("job accepted", 5000, () -> "ACCEPTED".equals(new DBHelper(app).getCurrentJobDetailBean("5001").getJobStatus()));

        push("j 5002 V");   // this poll also reads the stand-in's ack of the accept
        assertTrue(MCCApplication.getApp().getPendingMap().isEmpty());
        // The second offer's cancel button starts a dialer.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancel).performClick();
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0200000000", dial.getDataString());
        // Declining 5002 sent no accept, so only the accept for 5001 was ever received.
        assertEquals(1, server.received().stream().filter(body -> body.contains(";A;")).count());
    }

    /** Has the operator push a line, for HandShakeService to pick up; returns the pushed message's id. */
    private String operator(String line) {
        String pushed = server.operator(line);
        assertTrue("nothing pushed for " + line, pushed != null);
        // The id is the text between the first ':' and the first ';'. For example, "Q:17;j;..."
        // gives "17".
        return pushed.substring(pushed.indexOf(':') + 1, pushed.indexOf(';'));
    }

    /** The job offers showing on the given screen. */
    private static List<Dialog> offers(Activity screen) {
        List<Dialog> offers = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The dialog's context is expected to wrap the activity. The identity check on
            // getBaseContext keeps only offers shown on this screen, not those left over from
            // other activities.
            if (dialog instanceof JobDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen && dialog.isShowing()) {
                offers.add(dialog);
            }
        }
        return offers;
    }

    private static boolean alertSays(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null", so a missing message simply fails to
        // match.
        return alert != null && alert.isShowing() && message.equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    private static String offerText(Dialog offer) {
        return ((TextView) offer.findViewById(R.id.txtMsg)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int arc(Activity activity, int id) {
        // Reads the arc view's private "progress" field by reflection, which is the service count
        // the counters test.
        return ReflectionHelpers.getField(activity.findViewById(id), "progress");
    }

    /** Fields 2..28 of a job from Carlton to Toorak, not always shown. */
    private static String job(String no, String type) {
        // The type sits second, right after the job number, so "j;" + job(...) forms a complete
        // "j" line.
        return String.join(";", no, type, "0900", "1", "2", "Ring bell", "Van", "Acme", "1 A St", "Sender", "3053",
                "Carlton", "Pat", "9 B Rd", "Receiver", "3142", "Toorak", "Kim", "PAB", "BC", "REF", "1", "0", "", "", "", "0");
    }
}
