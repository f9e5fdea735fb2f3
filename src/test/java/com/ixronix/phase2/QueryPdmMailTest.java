/*
 * Tests the options screen in its query, pre-defined message and mail modes, and provides static
 * helpers that other tests reuse. Query tests make job 5001 current with withCurrentJob, click
 * rows by their visible text through clickRow, and read back the q commands dispatch got through
 * queries(). A row with one code sends it at once; a row with several codes opens a sub-list, and
 * codes() reads that sub-list's query numbers. Message and mail tests check the header texts, the
 * sent command, and either the confirmation dialog or the unread count that opening a mail lowers.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.bean.QueryBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 (query), 18 (pre-defined message) and 19 (dispatch mail). */
public class QueryPdmMailTest extends DriverTestBase {

    @Test
    public void queryFromMainMenuGoesToDispatch() throws Exception {
        // Side P makes 5001 the current pickup job, which is why the header names job 5001.
        MainMenuActivity menu = withCurrentJob(this, "P");
        menu.findViewById(R.id.llQuery).performClick();
        OptionsScreen options = follow(menu, OptionsScreen.class);
        assertEquals("Query Job #5001", text(options, R.id.txtHeader));
        clickRow(options, R.id.lstQuery, "Job not ready");
        // The command ends with the type q, the job number and the row's single code, for example
        // 400 for Job not ready.
        assertTrue(awaitCommand("q").endsWith(";q;5001;400"));
        waitFor("sent dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Job Query has been sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Incorrect vehicle has several codes, so clicking it opens its sub-list and shows the row
        // name in txtName instead of sending anything.
        clickRow(options, R.id.lstQuery, "Incorrect vehicle");
        idle();
        assertEquals("Incorrect vehicle", text(options, R.id.txtName));
        clickRow(options, R.id.lstQuery, "need van");
        // need van is a row of that sub-list; clicking it sends its own code, 44.
        waitFor("query 44", 10000, () -> queries().contains("44"));
    }

    @Test
    public void queryCodesGoAtOnceOrOpenTheirSubList() throws Exception {
        withCurrentJob(this, "P");
        OptionsScreen options = launch(OptionsScreen.class, new Intent().putExtra("screen_name", "query"));
        // Each entry is name=codes. A single code means the row sends at once; several
        // space-separated codes are the sub-list's query numbers, in list order.
        String[] rows = {"Job not ready=400", "Futile=808 809 810 1", "Incorrect vehicle=41 42 43 44 45 46",
                "Vehicle upgrade needed=821 822 823 824 825 826 827",
                "More information needed=811 812 813 814 815 816 817 818 819 820",
                "Wrong pick up address=800 804 805", "Wrong delivery address=802 806 807 830",
                "No one at pickup=801", "No one at delivery, not safe to leave=803",
                "No one at delivery, safe to leave=310 311 312 313 829", "Cancel last query=600"};
        for (String row : rows) {
            String name = row.split("=")[0];
            String codes = row.split("=")[1];
            clickRow(options, R.id.lstQuery, name);
            idle();
            // The space tells the two kinds of row apart, as in the table.
            if (codes.contains(" ")) {
                assertEquals(name, text(options, R.id.txtName));
                // codes(options) reads lstQuery, which now holds the sub-list, so its numbers must
                // match the table entry exactly.
                assertEquals(name, codes, codes(options));
                // Back returns to the eleven top rows so the next table entry can be found.
                options.onBackPressed();
                idle();
            } else {
                waitFor("query " + codes, 10000, () -> queries().contains(codes));
                // After a direct send the list still holds all eleven top rows, proving no
                // sub-list replaced it.
                assertEquals(11, ((ListView) options.findViewById(R.id.lstQuery)).getAdapter().getCount());
            }
        }
        // Only the four single-code rows reached dispatch, in table order.
        assertEquals("[400, 801, 803, 600]", queries().toString());

        // Futile: the "Nothing to pick up" code follows the location LocationFinder reports
        clickRow(options, R.id.lstQuery, "Futile");
        idle();
        // A fresh GPS fix with the current time is fed to the shadow LocationManager so the
        // screen's location lookup has a result.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.8688);
        location.setLongitude(151.2093);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
        // Before the fix the last Futile code is 1, as in the table; once the fix arrives it
        // becomes 1331510.
        assertEquals("808 809 810 1331510", codes(options));
        clickRow(options, R.id.lstQuery, "Nothing to pick up");
        waitFor("futile query", 10000, () -> queries().contains("1331510"));
    }

    @Test
    public void queryAnsweredAfterTheDriverLeftTheScreen() throws Exception {
        withCurrentJob(this, "P");
        // An ActivityController is used so the test can stop and destroy the screen while its
        // query is still unanswered.
        ActivityController<OptionsScreen> query = Robolectric.buildActivity(OptionsScreen.class, new Intent().putExtra("screen_name", "query")).setup();
        clickRow(query.get(), R.id.lstQuery, "Job not ready");
        // The screen is destroyed before dispatch answers; handling the late answer must not
        // throw, and the instance stays destroyed.
        query.pause().stop().destroy();
        awaitCommand("q");
        awaitAnswers();
        idle();
        assertTrue(query.get().isDestroyed());
    }

    @Test
    public void preDefinedMessageIsSent() throws Exception {
        loggedIn();
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        menu.findViewById(R.id.llPdm).performClick();
        OptionsScreen options = follow(menu, OptionsScreen.class);
        assertEquals("PDM", text(options, R.id.txtHeader));
        assertEquals("Pre-Defined Messages", text(options, R.id.txtName));
        clickRow(options, R.id.lstQuery, "Stuck in Traffic");
        // The M command carries the message text as its last field.
        assertTrue(awaitCommand("M").endsWith(";Stuck in Traffic"));
        waitFor("pdm dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(options.getString(R.string.pdm_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void dispatchMailIsListedOpenedAndMarkedRead() throws Exception {
        loggedIn();
        push("m hello driver");
        push("m second note");
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        // Both pushed mails are unread, so the menu counter shows 2.
        assertEquals("2", text(menu, R.id.txtMailCount));
        menu.findViewById(R.id.llMessages).performClick();
        OptionsScreen options = follow(menu, OptionsScreen.class);
        assertEquals("Messages", text(options, R.id.txtHeader));
        // The no-mail text stays hidden because the list has entries.
        assertEquals(View.GONE, options.findViewById(R.id.txtNoMail).getVisibility());
        String row = rowTexts(options, R.id.lstMail).get(0);
        // (?s) lets . span newlines. rowTexts gives one line per text view, so the first row must
        // read New, the sender, an hh:mm time with more text, then the body.
        assertTrue(row, row.matches("(?s)New\nAcme Dispatch\n\\d\\d:\\d\\d .+\nhello driver\n"));
        clickRow(options, R.id.lstMail, "hello driver");
        idle();
        assertEquals("hello driver", text(options, R.id.txtMailContent));
        assertEquals("Acme Dispatch", text(options, R.id.txtMailheader));
        options.findViewById(R.id.imgHeader).performClick();
        // Opening one mail marks it read, so the counter drops from 2 to 1 after the header click
        // returns to the menu.
        assertEquals("1", text(follow(options, MainMenuActivity.class), R.id.txtMailCount));
    }

    // ---- helpers, also used by CallTabsTest ----

    /** Logs in, has dispatch push job 5001 and make it the current job (P or D), opens the main menu. */
    static MainMenuActivity withCurrentJob(DriverTestBase test, String side) throws Exception {
        test.loggedIn();
        test.push("j 5001 S");
        // The side argument, P or D, decides which side of 5001 becomes current.
        test.push("@ 5001 " + side);
        return test.launch(MainMenuActivity.class, null);
    }

    /** The codes of the `q` commands dispatch received, in order. */
    List<String> queries() {
        // Field 1 of each received line is the command type; the code is whatever follows the last
        // semicolon, so "x;q;5001;400" yields "400".
        return server.received().stream().filter(b -> b.split(";")[1].equals("q"))
                .map(b -> b.substring(b.lastIndexOf(';') + 1)).collect(Collectors.toList());
    }

    /**
     * Joins the query numbers of the lstQuery items with single spaces, for example "808 809 810
     * 1"; each item must be a QueryBean or the cast fails.
     */
    static String codes(Activity activity) {
        Adapter adapter = ((ListView) activity.findViewById(R.id.lstQuery)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(i == 0 ? "" : " ").append(((QueryBean) adapter.getItem(i)).getQueryNumber());
        }
        return out.toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts each row of a list shows, one line per text view. */
    static List<String> rowTexts(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for every position, so rows
            // outside the visible area are read as well.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Clicks the row of a list that shows the given text. */
    static void clickRow(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        List<String> rows = rowTexts(activity, listId);
        for (int i = 0; i < rows.size(); i++) {
            // Wrapping both sides in newlines matches whole lines only, so "Futile" does not match
            // inside a longer line; a mail row matches on its body line, such as "\nhello
            // driver\n".
            if (("\n" + rows.get(i)).contains("\n" + text + "\n")) {
                // The first matching row is clicked, with a freshly built view and id 0.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                return;
            }
        }
        // The failure message lists every row's text so a missing or renamed row is easy to spot.
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /**
     * Depth-first walk: each TextView, including EditText and Button, adds its text plus a
     * newline; other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
