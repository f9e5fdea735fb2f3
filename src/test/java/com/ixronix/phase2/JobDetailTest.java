/*
 * Drives the job detail, map and pickup screens under Robolectric and checks what each shows and
 * which command each button sends to the dispatch server. Each test builds a logged-in driver with
 * a GPS position and a current job, opens a screen, clicks a view, waits for the server to receive
 * a command, and follows the activity that the click starts. The @Config swaps in FixedGeocoder,
 * so the driver's reverse-geocoded address is always the same. After an accept, the test checks
 * the job status in the local database and on the server.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixronix.phase2.activity.JobAcceptDetailActivity;
import com.ixronix.phase2.activity.JobDetailDisplayActivity;
import com.ixronix.phase2.activity.JobDetailMapActivity;
import com.ixronix.phase2.activity.JobPickUpDetailActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 10: the current job's detail, its map, and the pickup screen. */
@Config(shadows = JobDetailTest.FixedGeocoder.class)
public class JobDetailTest extends DriverTestBase {

    /**
     * Robolectric's ShadowGeocoder keeps its addresses per Geocoder, and the app makes its own on
     * a worker thread; this one answers every Geocoder with the same address.
     */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Ignores the coordinates and the max count, so every lookup gets the same one address
         * whatever position the driver is at.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            // This address line and the country below are joined by the detail screen into "1
            // Flinders St, Melbourne VIC 3000, Australia", as
            // detailShowsJobAndAddressAcceptOpensPickup expects.
            address.setAddressLine(0, "1 Flinders St, Melbourne VIC 3000");
            address.setCountryName("Australia");
            return Collections.singletonList(address);
        }
    }

    /**
     * The driver at -37.5,144.25 with job 5001 current, as the stand-in makes it: ready 1645, 2
     * items of 2 kg, from 2 Test St, Carlton to 56 Sample Rd, Brunswick.
     */
    private void currentJob(String side) throws Exception {
        // The job is pushed before the line that names it current, the same order every test here
        // uses. The side "P" or "D" picks the stage: the tests show "P" routing to the pickup
        // address and "D" to the delivery address.
        loggedIn();
        gpsAt(-37.5, 144.25);
        push("j 5001 S");
        push("@ 5001 " + side);
    }

    /**
     * Reaches the detail screen the way a driver does, by clicking the llLocation tile on the main
     * menu and following the activity it starts, rather than launching the screen directly.
     */
    private JobDetailDisplayActivity openDetail(String side) throws Exception {
        currentJob(side);
        MainMenuActivity menu = launch(MainMenuActivity.class, null);
        menu.findViewById(R.id.llLocation).performClick();
        return follow(menu, JobDetailDisplayActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the status from a fresh DBHelper on the application context, so the result is what the
     * app stored, not any state held by a screen.
     */
    private static String status(String jobNo) {
        return new DBHelper(RuntimeEnvironment.getApplication()).getCurrentJobDetailBean(jobNo).getJobStatus();
    }

    @Test
    public void detailShowsJobAndAddressAcceptOpensPickup() throws Exception {
        JobDetailDisplayActivity detail = openDetail("P");
        // The ready time 1645 passes through formatTime, which keeps the 24-hour hour and only
        // appends a suffix, giving "16:45 pm".
        assertEquals("16:45 pm", text(detail, R.id.txtTime));
        assertEquals("2Kg", text(detail, R.id.txtWeight));
        assertEquals("2", text(detail, R.id.txtQty));
        assertEquals("2 Test St, Carlton", text(detail, R.id.txtJobPickupAddress));
        assertEquals("56 Sample Rd, Brunswick", text(detail, R.id.txtJobDeliveryAddress));
        assertEquals("Call on arrival", text(detail, R.id.txtInstructions));
        assertEquals("S", text(detail, R.id.txtServiceType));
        // Compares the resource id that the background drawable was created from, because the
        // drawable object itself cannot be compared to a resource.
        assertEquals(R.drawable.circle_purple, shadowOf(detail.findViewById(R.id.txtServiceType).getBackground()).getCreatedFromResId());
        assertEquals("Job Detail #5001", text(detail, R.id.txtHeader));
        // The address is filled in from a worker thread, so the test polls for up to 5 s until the
        // country shows before asserting the full text.
        waitFor("my address", 5000, () -> text(detail, R.id.txtJobMyAddress).contains("Australia"));
        assertEquals("1 Flinders St, Melbourne VIC 3000, Australia", text(detail, R.id.txtJobMyAddress));

        detail.findViewById(R.id.llAccept).performClick();
        String body = awaitCommand("A");
        // The body ends with the job number, then the latitude and longitude given to gpsAt in
        // currentJob.
        assertTrue(body, body.endsWith(";5001;-37.5;144.25"));
        // The next screen starts only after the accept has been handled, so the test polls with
        // peekNextStartedActivity, which leaves the intent in place for follow to take.
        waitFor("pickup screen", 5000, () -> shadowOf(detail).peekNextStartedActivity() != null);
        follow(detail, JobAcceptDetailActivity.class);
        assertEquals("ACCEPTED", status("5001"));
        // The accept must reach both sides: the local database and the server's own record of job
        // 5001.
        assertEquals("ACCEPTED", server.status("5001"));
    }

    @Test
    public void mapRoutesToDeliveryAndAcceptOpensDelivery() throws Exception {
        JobDetailDisplayActivity detail = openDetail("D");
        detail.findViewById(R.id.imgProfileMenu).performClick();
        JobDetailMapActivity map = follow(detail, JobDetailMapActivity.class);
        // saddr is the driver's GPS position and daddr the delivery address, URL-encoded by
        // Uri.encode, because the job is at its "D" stage.
        assertEquals("http://maps.google.com/maps?saddr=-37.5,144.25&daddr=" + Uri.encode("56 Sample Rd, Brunswick"),
                shadowOf((WebView) map.findViewById(R.id.map)).getLastLoadedUrl());
        map.findViewById(R.id.llAccept).performClick();
        awaitCommand("A");
        waitFor("delivery screen", 5000, () -> shadowOf(map).peekNextStartedActivity() != null);
        follow(map, JobPickUpDetailActivity.class);
        assertEquals("ACCEPTED", status("5001"));
    }

    @Test
    public void mapAcceptWithGpsOnButNoFixYetSendsNoPosition() throws Exception {
        // gpsAt is not called here. Location and the GPS provider are switched on, but no location
        // is ever set, so the app has no fix when the accept is tapped.
        loggedIn();
        push("j 5001 S");
        push("@ 5001 P");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JobDetailMapActivity map = launch(JobDetailMapActivity.class, null);
        map.findViewById(R.id.llAccept).performClick();
        // With no fix, the latitude and longitude fields are sent empty, so the body ends
        // ";5001;;".
        assertTrue(awaitCommand("A").endsWith(";5001;;"));
        waitFor("pickup screen", 5000, () -> shadowOf(map).peekNextStartedActivity() != null);
        follow(map, JobAcceptDetailActivity.class);
    }

    @Test
    public void pickupSendsPAndReturnsToMainMenu() throws Exception {
        currentJob("P");
        JobAcceptDetailActivity pickup = launch(JobAcceptDetailActivity.class, null);
        // At the pickup stage the route's destination is the pickup address, not the delivery
        // address.
        assertEquals("http://maps.google.com/maps?saddr=-37.5,144.25&daddr=" + Uri.encode("2 Test St, Carlton"),
                shadowOf((WebView) pickup.findViewById(R.id.map)).getLastLoadedUrl());
        // On this screen imgProfileMenu shows the job's instructions in an alert dialog.
        pickup.findViewById(R.id.imgProfileMenu).performClick();
        assertEquals("Call on arrival", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pickup.findViewById(R.id.txtParcelPickup).performClick();
        // Tapping txtParcelPickup sends a "P" command carrying the same job number and position
        // format as the accept.
        assertTrue(awaitCommand("P").endsWith(";5001;-37.5;144.25"));
        waitFor("main menu", 5000, () -> shadowOf(pickup).peekNextStartedActivity() != null);
        follow(pickup, MainMenuActivity.class);
        assertEquals("PICKEDUP", status("5001"));
        // Once the parcel is picked up, the job is no longer kept as the current job in
        // Preferences.
        assertNull(Preferences.getCurrentJob());
    }

    @Test
    public void formatTimeKeepsTheHourAndAddsAmOrPm() throws Exception {
        currentJob("P");
        JobDetailDisplayActivity detail = launch(JobDetailDisplayActivity.class, null);
        // Hours before 12 get "am": "0930" becomes "09:30 am".
        assertEquals("09:30 am", detail.formatTime("0930"));
        // Hour 12 already counts as pm.
        assertEquals("12:30 pm", detail.formatTime("1230"));
        // Hours past 12 are not turned into 12-hour form: "1300" stays "13:00" and gets "pm".
        assertEquals("13:00 pm", detail.formatTime("1300"));
    }
}
