/*
 * Tests the job list screen: which rows it shows, how each row is labelled and coloured by stage
 * and suburb, and which taps send an "@" select command to the dispatch server. Jobs arrive either
 * through push or are written straight to the database by store, which builds a "j" line for
 * Parser.parseJobDetail. The select and selects helpers pick the "@" commands out of everything
 * the server has received, so one test can check several taps in order. Another test shows a job
 * becoming current while the list is open, which closes the list's offer dialog and sends the
 * driver to the main menu.
 */
package com.ixronix.phase2;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.phase2.activity.JobDetailActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.common.Parser;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.HandShakeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the job list and selecting a job. */
public class JobListTest extends DriverTestBase {

    @Test
    public void tappingAJobInTheCurrentSuburbSelectsItForTheMainMenu() throws Exception {
        loggedIn();
        push("j 5001 S");   // from 2 Test St, Carlton, as the stand-in makes it up
        // Makes Carlton the current suburb, which matches job 5001's pickup suburb, so its row can
        // be selected.
        push("@S Carlton");
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        menu.findViewById(R.id.txtShowJobs).performClick();
        JobDetailActivity list = follow(menu, JobDetailActivity.class);
        ListView rows = list.findViewById(R.id.lstJobDetail);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The row shows only the pickup street after "Fr: ", without the suburb.
        assertEquals("Job Detail 5001", text(row, R.id.txtJobNo));
        assertEquals("Fr: 2 Test St", text(row, R.id.txtPickupAddress));

        row.findViewById(R.id.llJob).performClick();
        // The select body has a numeric first field, then "@", the job number, the stage "P" and a
        // numeric last field.
        assertTrue(awaitCommand("@").matches("\\d+;@;5001;P;\\d+"));
        waitFor("selection", 10000, () -> "Selected job successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // the next HandShakeService poll reads the stand-in's ack and its `@` push
        ServiceController<HandShakeService> handShake = Robolectric.buildService(HandShakeService.class).create();
        try {
            waitFor("ack read", 10000, () -> MCCApplication.getApp().getPendingMap().isEmpty());
        } finally {
            handShake.destroy();
        }
        // A freshly launched main menu reads the selected job back as the current pickup.
        assertEquals("PICKUP #5001", text(launch(MainMenuActivity.class, null).getWindow().getDecorView(), R.id.txtPickUp));
    }

    @Test
    public void dispatchedCurrentJobClosesTheListsOfferAndReturnsToMainMenu() throws Exception {
        loggedIn();
        // The list is open before any job exists, so the push below has to reach a screen that is
        // already showing.
        JobDetailActivity list = launch(JobDetailActivity.class, null);
        push("j 5001 S");
        // The pushed job shows an offer dialog over the list and also adds a row to it.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(1, ((ListView) list.findViewById(R.id.lstJobDetail)).getAdapter().getCount());
        push("@ 5001 D");
        // Making 5001 current at its "D" stage closes the open offer and stores the job as a
        // delivery.
        assertFalse(offer.isShowing());
        assertEquals("DELIVERY", Preferences.getCurrentJob().getCurrentJobType());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShowTheStageAndSuburbColourAndOnlySelectableJobsAreSent() throws Exception {
        loggedIn();
        DBHelper db = new DBHelper(MCCApplication.getAppContext());
        // 7001 is not yet picked up and starts in Carlton. 7002 is picked up and goes to Carlton.
        // 7003 and 7004 run from Fitzroy to Toorak, and only 7004 has the always-show flag "1".
        store(db, "7001", "Carlton", "Toorak", "NONE", "0");
        store(db, "7002", "Fitzroy", "Carlton", "PICKEDUP", "0");
        store(db, "7003", "Fitzroy", "Toorak", "ACCEPTED", "0");
        store(db, "7004", "Fitzroy", "Toorak", "NONE", "1");
        Preferences.setCurrentSuburb("Carlton");
        JobDetailActivity list = launch(JobDetailActivity.class, null);
        ListView listView = list.findViewById(R.id.lstJobDetail);
        ListAdapter adapter = listView.getAdapter();
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            rows[i] = adapter.getView(i, null, listView);
        }
        int green = ContextCompat.getColor(list, R.color.light_green);
        int grey = ContextCompat.getColor(list, R.color.grey);
        assertEquals("Pick Up", text(rows[0], R.id.txtJobType));
        assertEquals("Fr: 1 A St", text(rows[0], R.id.txtPickupAddress));
        assertEquals("To: 9 B Rd", text(rows[0], R.id.txtDeliveryAddress));
        // A picked-up job is at its delivery stage: its delivery street goes into the
        // txtPickupAddress view after "To: ", and the separate delivery line is hidden.
        assertEquals("Delivery", text(rows[1], R.id.txtJobType));
        assertEquals("To: 9 B Rd", text(rows[1], R.id.txtPickupAddress));
        assertEquals(View.GONE, rows[1].findViewById(R.id.txtDeliveryAddress).getVisibility());
        assertEquals("Pick Up", text(rows[2], R.id.txtJobType));
        int[] colours = new int[4];
        for (int i = 0; i < 4; i++) {
            colours[i] = ((TextView) rows[i].findViewById(R.id.txtJobType)).getCurrentTextColor();
        }
        // The colour follows the suburb of the job's current stage. 7001's pickup and 7002's
        // delivery are in Carlton, so both are green, while the two Fitzroy-to-Toorak jobs are
        // grey.
        assertEquals("current suburb green, others grey", List.of(green, green, grey, grey),
                List.of(colours[0], colours[1], colours[2], colours[3]));
        // The row that cannot be selected also gets the light_transparent background.
        assertEquals(ContextCompat.getColor(list, R.color.light_transparent),
                ((ColorDrawable) rows[2].findViewById(R.id.llJob).getBackground()).getColor());

        rows[2].findViewById(R.id.llJob).performClick();
        // 7003 is outside the current suburb and not flagged always-show, so a tap only shows the
        // can_not_select_job toast and no select is sent.
        assertEquals(list.getString(R.string.can_not_select_job), ShadowToast.getTextOfLatestToast());
        assertEquals("7001;P", select(rows[0]));
        assertEquals("7002;D", select(rows[1]));
        // 7004 is grey, but the always-show flag still lets it be selected.
        assertEquals("7004;P", select(rows[3]));
        Preferences.setCurrentSuburb("");
        // With the current suburb cleared, the same tap on 7003 sends a select, at stage "P" since
        // it was never picked up.
        assertEquals("7003;P", select(rows[2]));
    }

    /** Taps the row and returns the job number and stage of the `@` select the stand-in got for it. */
    private String select(View row) throws InterruptedException {
        // Counts the selects already received, then returns the first new one. This relies on each
        // tap sending at most one select.
        int before = selects().size();
        row.findViewById(R.id.llJob).performClick();
        waitFor("selection", 10000, () -> selects().size() > before);
        return selects().get(before);
    }

    private List<String> selects() {
        // Splits each received body on ";" and keeps those whose second field is "@". For example,
        // "17;@;7001;P;99" becomes "7001;P".
        return server.received().stream().map(body -> body.split(";")).filter(f -> f[1].equals("@"))
                .map(f -> f[2] + ";" + f[3]).collect(Collectors.toList());
    }

    /** Stores a job as a `j` push would, with the given suburbs, status and always-show flag. */
    private static void store(DBHelper db, String no, String from, String to, String status, String alwaysShow) {
        // 27 fields follow the "1;j;" prefix. The rows show "1 A St" as the pickup street and "9 B
        // Rd" as the delivery street. `from` and `to` are the suburbs compared with the current
        // suburb, and the last field is the always-show flag.
        String fields = String.join(";", no, "S", "0900", "1", "2", "Ring bell", "Van", "Acme", "1 A St", "Sender", "3000",
                from, "Pat", "9 B Rd", "Receiver", "3001", to, "Kim", "PAB", "BC", "REF", "1", "0", "", "", "", alwaysShow);
        // The status is handed both to the parser and to the insert.
        db.insertJobDetail(Parser.parseJobDetail("1;j;" + fields, status), status);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
