/*
 * Robolectric tests for the call list, the tabbed options and incident screens, and the rating
 * screen. Each test first sets up a logged-in driver or a current job through helpers from the
 * base class and QueryPdmMailTest. It then launches or follows an activity and drives it with
 * clicks, tab taps and back presses. Results are read from the next started intent, the latest
 * toast or dialog, and header texts, with idle() run after a tap and before any check that depends
 * on it.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixronix.phase2.activity.CallActivity;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.InnerCallActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.activity.ProfileActivity;
import com.ixronix.phase2.activity.RatingActivity;
import com.ixronix.phase2.common.Parser;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.utils.Communication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ixronix.phase2.QueryPdmMailTest.clickRow;
import static com.ixronix.phase2.QueryPdmMailTest.rowTexts;
import static com.ixronix.phase2.QueryPdmMailTest.text;
import static com.ixronix.phase2.QueryPdmMailTest.withCurrentJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 (call), 21 (tabs) and 24 (rating screen). */
public class CallTabsTest extends DriverTestBase {

    @Test
    public void callListDialsAndOpensInnerLists() throws Exception {
        // withCurrentJob sets a current job for side "P" and returns a main menu, from which the
        // call screen is opened.
        MainMenuActivity menu = withCurrentJob(this, "P");
        menu.findViewById(R.id.llCall).performClick();
        CallActivity call = follow(menu, CallActivity.class);
        // Each row text ends in a newline, so the expected list shows "\n" after every label.
        assertEquals("[Customer Services\n, Channel Manager\n, Customer\n, Call AH\n, Fleet Numbers\n, Emergency 000\n]",
                rowTexts(call, R.id.lstCall).toString());
        // Each entry is "label=number", and split("=") gives the row to click and the number to
        // expect, so "Customer=0400001111" must dial "tel:0400001111". Channel Manager and Fleet
        // Numbers are left out because they open inner lists instead of dialing.
        String[] dials = {"Customer Services=130000", "Customer=0400001111", "Call AH=0491570006", "Emergency 000=000"};
        for (String row : dials) {
            clickRow(call, R.id.lstCall, row.split("=")[0]);
            // The whole entry is the failure message, so a wrong number names its row.
            assertEquals(row, "tel:" + row.split("=")[1], dialed(call));
        }
        clickRow(call, R.id.lstCall, "Channel Manager");
        InnerCallActivity channels = follow(call, InnerCallActivity.class);
        // Nine channel rows are listed, and only Sydney Truck is dialed here.
        assertEquals(9, rowTexts(channels, R.id.lstCall).size());
        clickRow(channels, R.id.lstCall, "Sydney Truck");
        assertEquals("tel:0255500207", dialed(channels));
        // The outer call screen still takes clicks after an inner list was started, so each inner
        // list is opened from it.
        clickRow(call, R.id.lstCall, "Fleet Numbers");
        InnerCallActivity fleet = follow(call, InnerCallActivity.class);
        assertEquals("[Sydney Fleet\n, Melbourne Fleet\n]", rowTexts(fleet, R.id.lstCall).toString());
        clickRow(fleet, R.id.lstCall, "Melbourne Fleet");
        assertEquals("tel:0355500102", dialed(fleet));
    }

    @Test
    public void customerNumberFollowsTheCurrentJob() throws Exception {
        loggedIn();
        CallActivity call = launch(CallActivity.class, null);
        clickRow(call, R.id.lstCall, "Customer");
        // With no current job, the Customer row starts nothing and shows the no_contact toast
        // instead.
        assertNull(shadowOf(call).getNextStartedActivity());
        assertEquals(call.getString(R.string.no_contact), ShadowToast.getTextOfLatestToast());

        // A current job for side "D" dials a different number than the "P" job of the first test,
        // so the customer number comes from the job.
        withCurrentJob(this, "D");
        call = launch(CallActivity.class, null);
        clickRow(call, R.id.lstCall, "Customer");
        assertEquals("tel:0411001222", dialed(call));
    }

    @Test
    public void optionsScreenTabsKeepTheirStacks() throws Exception {
        loggedIn();
        // The pushed mail gives the Messages tab a "hello driver" row to open.
        push("m hello driver");
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        // With no current job, the main menu's query entry is refused with a toast and starts
        // nothing.
        menu.findViewById(R.id.llQuery).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.can_not_send_query), ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.llPdm).performClick();
        OptionsScreen options = follow(menu, OptionsScreen.class);
        TabWidget tabs = options.findViewById(android.R.id.tabs);
        assertEquals("Pre-Defined Messages", text(options, R.id.txtName));

        // Tab 2 is the query tab, which refuses in the same way. Tab 1 starts the call screen as a
        // new activity instead of showing content inside the tab.
        tabs.getChildTabViewAt(2).performClick();
        idle();
        assertEquals(options.getString(R.string.can_not_send_query), ShadowToast.getTextOfLatestToast());
        tabs.getChildTabViewAt(1).performClick();
        assertEquals(CallActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

        // Tab 3 shows Messages and tab 0 shows PDM. Leaving an opened mail and coming back shows
        // the mail again, so each tab keeps its own stack of screens.
        tabs.getChildTabViewAt(3).performClick();
        idle();
        assertEquals("Messages", text(options, R.id.txtHeader));
        clickRow(options, R.id.lstMail, "hello driver");
        idle();
        assertEquals("hello driver", text(options, R.id.txtMailContent));
        tabs.getChildTabViewAt(0).performClick();
        idle();
        assertEquals("PDM", text(options, R.id.txtHeader));
        tabs.getChildTabViewAt(3).performClick();
        idle();
        assertEquals("hello driver", text(options, R.id.txtMailContent));
        // tapping the selected tab again shows its root
        tabs.getChildTabViewAt(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertNotNull(options.findViewById(R.id.lstMail));

        clickRow(options, R.id.lstMail, "hello driver");
        idle();
        // Back pops the opened mail off the tab's stack instead of finishing the screen.
        options.onBackPressed();
        idle();
        assertNotNull(options.findViewById(R.id.lstMail));
        assertFalse(options.isFinishing());

        // The profile icon starts ProfileActivity, while the header image goes to the main menu
        // and finishes this screen.
        options.findViewById(R.id.imgProfile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        options.findViewById(R.id.imgHeader).performClick();
        follow(options, MainMenuActivity.class);
        assertTrue(options.isFinishing());
    }

    @Test
    public void queryTabFollowsTheOpeningTabAndTheCurrentJob() throws Exception {
        withCurrentJob(this, "P");
        // The screen_name extra picks the tab that the screen opens on.
        OptionsScreen options = launch(OptionsScreen.class, new Intent().putExtra("screen_name", "query"));
        assertEquals("query", ((TabHost) options.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        // After a row is opened on the query tab, switching to tab 0 and pressing back finishes
        // the screen, because back then acts on the PDM tab, which is at its root.
        clickRow(options, R.id.lstQuery, "Futile");
        idle();
        ((TabWidget) options.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
        idle();
        assertEquals("PDM", text(options, R.id.txtHeader));
        options.onBackPressed();
        assertTrue(options.isFinishing());

        // the current job is cleared while the screen is in the background
        ActivityController<OptionsScreen> pdm = Robolectric.buildActivity(OptionsScreen.class, new Intent().putExtra("screen_name", "pdm")).setup();
        // The controller is built directly so the screen can be paused and resumed after the job
        // is cleared, and destroyed at the end. The query tab tapped after that cycle must refuse
        // with the toast.
        Preferences.setCurrentJob(null);
        pdm.pause().resume();
        ((TabWidget) pdm.get().findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        idle();
        assertEquals(pdm.get().getString(R.string.can_not_send_query), ShadowToast.getTextOfLatestToast());
        pdm.pause().stop().destroy();
    }

    @Test
    public void incidentScreenTabsSwitchAndGoBack() throws Exception {
        withCurrentJob(this, "P");
        IncidentReportTabActivity incident = launch(IncidentReportTabActivity.class,
                new Intent().putExtra("screen_name", "incident"));
        TabWidget tabs = incident.findViewById(android.R.id.tabs);
        assertEquals("Report an Incident", text(incident, R.id.txtHeader));
        assertNotNull(incident.findViewById(R.id.btnNearMiss));
        // Tab 2 shows the query screen, whose header names the current job.
        tabs.getChildTabViewAt(2).performClick();
        idle();
        assertEquals("Query Job #5001", text(incident, R.id.txtHeader));
        tabs.getChildTabViewAt(3).performClick();
        idle();
        assertEquals("Messages", text(incident, R.id.txtHeader));
        // No mail was pushed in this test, so the empty-mail text is shown.
        assertEquals(View.VISIBLE, incident.findViewById(R.id.txtNoMail).getVisibility());
        tabs.getChildTabViewAt(0).performClick();
        idle();
        assertEquals("Report an Incident", text(incident, R.id.txtHeader));
        assertNotNull(incident.findViewById(R.id.btnNearMiss));
        tabs.getChildTabViewAt(2).performClick();
        idle();
        // Opening a query reason adds a screen to the query tab, so the first back pops it to the
        // list and only the second back finishes the activity.
        clickRow(incident, R.id.lstQuery, "Futile");
        idle();
        assertEquals("Futile", text(incident, R.id.txtName));
        incident.onBackPressed();
        idle();
        assertNotNull(incident.findViewById(R.id.lstQuery));
        incident.onBackPressed();
        assertTrue(incident.isFinishing());
    }

    @Test
    public void ratingScreenSubmitsToMainMenu() throws Exception {
        withCurrentJob(this, "D");
        RatingActivity rating = launch(RatingActivity.class, null);
        RatingBar bar = rating.findViewById(R.id.ratingBar);
        // A rating of 2 shows the reason layout with the first reason selected, and a rating of 4
        // hides it again.
        bar.setRating(2);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.llLay).getVisibility());
        assertEquals("Long wait at pickup", ((Spinner) rating.findViewById(R.id.spnReason)).getSelectedItem());
        bar.setRating(4);
        assertEquals(View.GONE, rating.findViewById(R.id.llLay).getVisibility());
        rating.findViewById(R.id.txtSubmit).performClick();
        // Submitting starts the main menu and finishes the rating screen.
        follow(rating, MainMenuActivity.class);
        assertTrue(rating.isFinishing());
    }

    @Test
    public void ratingScreenShowsTheCancelOfAJobThatCameInTheSameBatch() throws Exception {
        loggedIn();
        // The job arrives as "j 5001 S" before the rating screen opens. The server then sends the
        // job as current on side D, followed by a cancel for it.
        push("j 5001 S");
        launch(RatingActivity.class, null);
        server.operator("@ 5001 D");
        server.operator("c 5001");
        // The pause lets both server messages arrive, so one read returns them together and
        // parseMultipleResp handles them as a single batch.
        Thread.sleep(300);
        Parser.parseMultipleResp(Communication.getResponseFromTCP());
        idle();
        // The cancel shows a dialog naming the current job, and confirming it clears the current
        // job.
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Your current job #"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Preferences.getCurrentJob());
    }

    /** The number the dialer was opened with. */
    private static String dialed(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each check
        // consumes the intent that its own click started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getDataString();
    }
}
