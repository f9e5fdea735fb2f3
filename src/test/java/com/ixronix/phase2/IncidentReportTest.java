/*
 * Checks incident reporting from the main menu's Report tile through to the mail chooser and the
 * INCIDENT command that dispatch receives. openForm opens the tab activity and one severity form,
 * and click and addPhoto fill it in. Gallery Uris are fed back through Robolectric's activity
 * results. submit pulls the mail intent out of the chooser, and text normalizes the date line so
 * the body can be compared with HEADER. Each test calls loggedIn first, and the near-miss test
 * pushes and selects a job so that its number appears in the report.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.common.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: incident reports with their photos go to dispatch and the mail chooser. */
public class IncidentReportTest extends DriverTestBase {

    /**
     * %s takes the severity's name, and D stands where text() puts it in place of the date and
     * time.
     */
    private static final String HEADER = "Report an Incident - %s Incident \n\nDate & Time : D\n";

    /** Opens the Report tile of the main menu, then the form of the given button. */
    private IncidentReportTabActivity openForm(int button) {
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        menu.findViewById(R.id.llReport).performClick();
        IncidentReportTabActivity tab = follow(menu, IncidentReportTabActivity.class);
        // Idling lets the tab activity finish starting before its button is looked up and clicked,
        // and the second idle does the same for the form.
        idle();
        tab.findViewById(button).performClick();
        idle();
        return tab;
    }

    /**
     * Taps each view in the order given.
     */
    private void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /** Taps the photo icon and answers ImagePicker's chooser with a gallery picture. */
    private void addPhoto(Activity tab, Uri picked) {
        click(tab, R.id.imgTakePic);
        // The photo icon starts a chooser whose inner intent must be a gallery pick; the picked
        // Uri then goes back to the tab as a RESULT_OK result.
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** Submits the form and returns the mail intent handed to the chooser. */
    private Intent submit(Activity tab) {
        click(tab, R.id.txtSubmit);
        // The report is handed to a chooser, so the mail intent is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String text(Intent mail) {
        // The date line, with two-digit day and month, a four-digit year, the time and a trailing
        // word, is replaced by D so the expected text does not depend on the clock.
        return mail.getStringExtra(Intent.EXTRA_TEXT).replaceAll("Date & Time : \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\S+\n", "Date & Time : D\n");
    }

    @Test
    public void nearMissReportWithFivePhotosGoesToDispatchAndMail() throws Exception {
        loggedIn();
        // The job is pushed and made current so that the report carries its number as Job Number :
        // 5001.
        push("j 5001 S");
        Preferences.setCurrentJob(new CurrentJob("5001", "PICKUP"));
        IncidentReportTabActivity tab = openForm(R.id.btnNearMiss);
        // Ticking both Rainy and Icy gives one comma-joined weather line, and likewise for the two
        // injury boxes.
        click(tab, R.id.rbVehicleNo, R.id.cbRainy, R.id.cbIcy, R.id.rbTrafficHeavy, R.id.cbTraffic,
                R.id.cbSelf, R.id.cbOtherPerson, R.id.rbMedicalYes);
        List<Uri> photos = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            photos.add(Uri.parse("file:///sdcard/DCIM/photo" + i + ".jpg"));
            addPhoto(tab, photos.get(i - 1));
        }
        RecyclerView strip = tab.findViewById(R.id.recyclerPicList);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(5, strip.getAdapter().getItemCount());

        // A sixth tap starts nothing and shows the pic_msg toast, because the strip already holds
        // five photos.
        click(tab, R.id.imgTakePic);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pic_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());

        Intent mail = submit(tab);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("image/*", mail.getType());
        assertEquals(Arrays.asList("incidentreport@courier.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Severity - NearMiss, Driver# " + DRIVER, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With several photos the stream extra is a list, in the order the photos were picked.
        assertEquals(photos, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(String.format(HEADER, "Near Miss") + "Job Number : 5001\n\n"
                + "Vehicle still roadworthy : No\n\n"
                + "Weather conditions : Rainy, Icy\n\n"
                + "Traffic - Heavy\n\n"
                + "Hazards on road : Traffic\n\n"
                + "Injuries : Self, Other person\n\n"
                + "Medical attention needed : Yes\n", text(mail));
        assertTrue(awaitCommand("INCIDENT").endsWith(";INCIDENT;Near Miss"));
    }

    @Test
    public void minorAndMajorFormsWithOneOrNoPhoto() throws Exception {
        loggedIn();
        IncidentReportTabActivity tab = openForm(R.id.btnMinorIncident);
        // No job is current here, so the line after the header is empty where the job number would
        // be.
        click(tab, R.id.rbVehicleYes, R.id.rbTrafficLight, R.id.cbConstruction, R.id.rbMedicalNo);
        Uri photo = Uri.parse("file:///sdcard/DCIM/photo7.jpg");
        addPhoto(tab, photo);
        Intent mail = submit(tab);
        // A single photo changes the action to ACTION_SEND, with that Uri as the only stream.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("image/*", mail.getType());
        assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Severity - MinorIncident, Driver# " + DRIVER, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(String.format(HEADER, "Minor") + "\n"
                + "Vehicle still roadworthy : Yes\n\n"
                + "Traffic : Light\n\n"
                + "Hazards on road : Construction\n\n"
                + "Medical attention needed : No\n", text(mail));
        assertTrue(awaitCommand("INCIDENT").endsWith(";INCIDENT;Minor"));

        tab = openForm(R.id.btnMajorIncident);
        click(tab, R.id.rbTrafficMedium, R.id.cbFog, R.id.cbWindy);
        mail = submit(tab);
        // With no photo the major report still uses ACTION_SEND_MULTIPLE with an empty stream
        // list, and it goes to a different address.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("image/*", mail.getType());
        assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
        assertEquals(Arrays.asList("incidents@reports.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Severity - MajorIncident, Driver# " + DRIVER, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(String.format(HEADER, "Major") + "\n"
                + "Weather conditions : Fog, Windy\n\n"
                + "Traffic : Medium\n\n", text(mail));
        // Only a body ending in Major satisfies this check, so the Minor report already received
        // cannot.
        waitFor("major INCIDENT", 15000, () -> server.received().stream().anyMatch(b -> b.endsWith(";INCIDENT;Major")));
    }
}
