/*
 * Robolectric tests that take a current job from the delivery screen through its delivery options
 * to completion. They cover parcel delivered, the pharmacist check, redelivery, signature with
 * rating, value edits, the authority-to-leave photo and return to sender. Each test logs in,
 * pushes a job and makes it current, then opens a screen and drives it by clicks, touches and
 * dialog buttons. Afterwards it waits for the command the server received and checks the local
 * database, the server's job status and the next screen. Waits use timeouts, so commands and
 * following screens are checked only once they appear.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.JobAcceptDetailActivity;
import com.ixronix.phase2.activity.JobPickUpDetailActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.fragment.ObtainSignFragment;
import com.ixronix.phase2.utils.Communication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 16: delivering the current job, from the delivery screen to its completion. */
public class DeliveryTest extends DriverTestBase {

    /**
     * The three points of stroke() as x y pairs in whole pixels. Every signed command must carry
     * this text.
     */
    private static final String SIGN = "10 12 20 25 30 35";

    /** Has the stand-in push a job ("5002 S", "5003 S PHARM", ...) and make it the current one. */
    private void currentJob(String job, String side) throws Exception {
        // Each job is first pushed as "j <job>" and then made current with "@ <number> <side>".
        // split(" ")[0] takes the number, e.g. "5003" from "5003 S PHARM".
        loggedIn();
        push("j " + job);
        push("@ " + job.split(" ")[0] + " " + side);
    }

    private IncidentReportTabActivity screen(String name) {
        // The screen_name extra picks which screen the tabbed activity opens on, such as
        // "deliver", "signature" or "edit".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncidentReportTabActivity.class);
        IncidentReportTabActivity screen = launch(IncidentReportTabActivity.class, intent.putExtra("screen_name", name));
        idle();
        return screen;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Draws one stroke on the signature pad, as a finger would. */
    private static void stroke(Activity screen) {
        View pad = screen.findViewById(R.id.signaturePad);
        // All three events share one down time and are 10 ms apart, drawing one stroke through
        // (10,12), (20,25) and (30,35).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 12, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 25, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 30, 35, 0));
    }

    private static void name(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.edtName)).setText(name);
    }

    private static JobDetailBean job(String jobNo) {
        // A new helper reads the database each time, so the result reflects what the app has
        // stored by then.
        return new DBHelper(RuntimeEnvironment.getApplication()).getCurrentJobDetailBean(jobNo);
    }

    /** Waits for a dialog with this message, other than the one given, and presses a button. */
    private AlertDialog answer(String message, AlertDialog other, int button) throws InterruptedException {
        // Waits up to 5 seconds. Excluding other by identity tells a dialog shown again with the
        // same message apart from the earlier one, which the pharmacist test needs when "J. Chen"
        // appears twice.
        waitFor("dialog " + message, 5000, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != other && d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // Once the wait succeeds, the latest dialog is the matching one, and its button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    private void awaitStart(Activity from) throws InterruptedException {
        // peek leaves the intent queued so follow can still take it. The wait allows up to 15
        // seconds.
        waitFor("next screen", 15000, () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** The job is done: row removed, no current job, and the main menu shows no job. */
    private void assertCompleted(Activity from, String jobNo) throws Exception {
        // A completed job has no line number in the database, leaves no current job, and makes the
        // main menu report no job.
        awaitStart(from);
        MainMenuActivity menu = follow(from, MainMenuActivity.class);
        assertNull(job(jobNo).getLineNumber());
        assertNull(Preferences.getCurrentJob());
        assertEquals("No job available", text(menu, R.id.txtPickUp));
    }

    /** Edit commands the stand-in got, as "cmd:value". */
    private List<String> edits(String jobNo) {
        List<String> edits = new ArrayList<>();
        for (String body : server.received()) {
            // Fields are separated by ';' with the command code in f[1], and only the six edit
            // codes are kept.
            String[] f = body.split(";");
            if (Arrays.asList("55", "11", "22", "00", "33", "66").contains(f[1])) {
                // Every edit command must carry the job number, the signer name, the fixed "17"
                // field and the signature at fields 3, 5, 6 and 7. The full body is the failure
                // message.
                assertEquals(body, jobNo + ";Kim;17;" + SIGN, f[3] + ";" + f[5] + ";" + f[6] + ";" + f[7]);
                // Each result pairs the code with field 4, in the order the server received the
                // commands.
                edits.add(f[1] + ":" + f[4]);
            }
        }
        return edits;
    }

    @Test
    public void deliverSendsDAndOpensDeliveryOptions() throws Exception {
        currentJob("5002 S", "D");
        JobPickUpDetailActivity delivery = launch(JobPickUpDetailActivity.class, null);
        assertEquals("Parcel Delivered", text(delivery, R.id.txtParcelPickup));
        // Tapping it sends a D command for 5002 and then starts the tabbed screen on its "deliver"
        // screen.
        click(delivery, R.id.txtParcelPickup);
        assertTrue(awaitCommand("D").contains(";5002;"));
        awaitStart(delivery);
        assertEquals("deliver", shadowOf(delivery).peekNextStartedActivity().getStringExtra("screen_name"));
        IncidentReportTabActivity options = follow(delivery, IncidentReportTabActivity.class);
        idle();
        assertEquals("Deliver Parcel", text(options, R.id.txtHeader));
        // Both the local job row and the server record the job as DELIVERED.
        assertEquals("DELIVERED", job("5002").getJobStatus());
        assertEquals("DELIVERED", server.status("5002"));
    }

    @Test
    public void pharmacistOnDutyAsksForSignatureOrRedelivery() throws Exception {
        currentJob("5003 S PHARM", "D");
        JobPickUpDetailActivity delivery = launch(JobPickUpDetailActivity.class, null);
        click(delivery, R.id.txtParcelPickup);
        // A PHARM job first asks about the pharmacist, and answering yes starts the signature
        // screen directly.
        AlertDialog pharmacist = answer("J. Chen", null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("signature", shadowOf(delivery).getNextStartedActivity().getStringExtra("screen_name"));

        // Answering no asks about redelivery. Declining that shows the pharmacist dialog again,
        // which is why the earlier dialog is passed to answer. Confirming redelivery then sends R
        // and completes the job.
        click(delivery, R.id.txtParcelPickup);
        pharmacist = answer("J. Chen", pharmacist, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog redelivery = answer("Mark this job for redelivery?", null, DialogInterface.BUTTON_NEGATIVE);
        answer("J. Chen", pharmacist, DialogInterface.BUTTON_NEGATIVE);
        answer("Mark this job for redelivery?", redelivery, DialogInterface.BUTTON_POSITIVE);
        assertTrue(awaitCommand("R").contains(";5003;"));
        assertCompleted(delivery, "5003");
        assertEquals("REDELIVERY", server.status("5003"));
    }

    @Test
    public void newCurrentJobBringsDriverBackFromDeliveryScreen() throws Exception {
        currentJob("5004 S", "D");
        JobPickUpDetailActivity delivery = launch(JobPickUpDetailActivity.class, null);
        // A new current job pushed while the delivery screen is open returns the driver to the
        // main menu.
        push("@ 5020 P");
        follow(delivery, MainMenuActivity.class);
    }

    @Test
    public void deliverNextDaySendsRAndCompletesJob() throws Exception {
        currentJob("5006 S", "D");
        IncidentReportTabActivity options = screen("deliver");
        // The authority-to-leave button is hidden for a job without the ATL flag, unlike the "5012
        // S ATL" job further on.
        assertEquals(View.GONE, options.findViewById(R.id.btnAthToLeave).getVisibility());
        click(options, R.id.btnDeliveryNextDay);
        assertTrue(awaitCommand("R").contains(";5006;"));
        // A dialog confirms the completion before the main menu opens.
        answer("Your current job is completed.", null, DialogInterface.BUTTON_POSITIVE);
        assertCompleted(options, "5006");
    }

    @Test
    public void signatureSendsNameSignAndRatingThenCompletes() throws Exception {
        currentJob("5007 S", "D");
        IncidentReportTabActivity options = screen("deliver");
        click(options, R.id.btnObtainSign);
        assertEquals("Obtain Signature Job #5007", text(options, R.id.txtHeader));
        name(options, "Kim Lee");
        stroke(options);
        ((RatingBar) options.findViewById(R.id.ratingBar)).setRating(4);
        click(options, R.id.txtSubmit);
        // The D command ends with the job, the full typed name and the signature. The rating
        // command has an empty reason field for a rating of 4.
        assertTrue(awaitCommand("D").endsWith(";5007;Kim Lee;" + SIGN));
        assertTrue(awaitCommand("RATING").matches("\\d+;RATING;5007;4;;\\d+"));
        assertCompleted(options, "5007");
        assertEquals("COMPLETED", server.status("5007"));
    }

    @Test
    public void submitNeedsNameOfTwoAndStroke() throws Exception {
        currentJob("5008 S", "D");
        IncidentReportTabActivity sign = screen("signature");
        View submit = sign.findViewById(R.id.txtSubmit);
        // Submit becomes clickable only with a name of at least two characters and a stroke. "Kim"
        // alone and "K" with a stroke are refused, while "Ki" with a stroke is accepted. Reset or
        // an empty name turns it off again.
        assertFalse(submit.isClickable());
        name(sign, "Kim");
        assertFalse(submit.isClickable());
        name(sign, "K");
        stroke(sign);
        assertFalse(submit.isClickable());
        name(sign, "Ki");
        assertTrue(submit.isClickable());
        click(sign, R.id.txtReset);
        assertFalse(submit.isClickable());
        stroke(sign);
        assertTrue(submit.isClickable());
        name(sign, "");
        assertFalse(submit.isClickable());
    }

    @Test
    public void ratingUnderThreeSendsReason() throws Exception {
        currentJob("5009 S", "D");
        IncidentReportTabActivity sign = screen("signature");
        RatingBar rating = sign.findViewById(R.id.ratingBar);
        // A rating of 3 keeps the reason layout hidden and a rating of 2 shows it, so reasons
        // apply only below 3.
        rating.setRating(3);
        assertEquals(View.GONE, sign.findViewById(R.id.llLay).getVisibility());
        rating.setRating(2);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.llLay).getVisibility());
        ((Spinner) sign.findViewById(R.id.spnReason)).setSelection(2);
        idle();
        name(sign, "Kim");
        stroke(sign);
        click(sign, R.id.txtSubmit);
        assertTrue(awaitCommand("RATING").matches("\\d+;RATING;5009;2;Goods not ready;\\d+"));
    }

    @Test
    public void editedValuesAreSignedSentAndStored() throws Exception {
        currentJob("5010 S", "P");
        IncidentReportTabActivity edit = screen("edit");
        // The add buttons for quantity, weight and waiting time are tapped once each and loading
        // time twice, then the upgrade is chosen. The first submit opens the signature page,
        // listing Qty 4, Weight 12, Waiting Time 1 and Loading Time 2.
        for (int id : new int[] {R.id.txtQtyAdd, R.id.txtWeightAdd, R.id.txtWTAdd, R.id.txtLTAdd, R.id.txtLTAdd, R.id.txtSwUpgrade, R.id.txtSubmit}) {
            click(edit, id);
        }
        assertEquals("Quantity Change #5010", text(edit, R.id.txtHeader));
        assertEquals("\n Qty : 4\n Weight : 12\n Waiting Time : 1\n Loading Time : 2", text(edit, R.id.txtChanges));
        name(edit, "Kim");
        stroke(edit);
        // The second submit signs and sends the edits, then returns to the job accept screen with
        // a toast.
        click(edit, R.id.txtSubmit);
        awaitStart(edit);
        follow(edit, JobAcceptDetailActivity.class);
        assertEquals("Job #5010 has been edited successfully.", ShadowToast.getTextOfLatestToast());
        awaitCommand("33");
        // The edit codes come in the same order as the listed changes (quantity, weight, waiting
        // time, loading time), followed by the upgrade.
        assertEquals(Arrays.asList("55:4", "11:12", "22:1", "00:2", "33:126"), edits("5010"));
        // The new values and the upgrade name are also stored in the job row.
        JobDetailBean stored = job("5010");
        assertEquals(Arrays.asList("4", "12", "1", "2", "SW_UPGRADE"), Arrays.asList(stored.getQuantity(),
                stored.getWeight(), stored.getWaitingTime(), stored.getLoadingTime(), stored.getVehicleUpgradeStatus()));
    }

    @Test
    public void onlyChangedValuesBecomeEditCommands() throws Exception {
        currentJob("5011 S", "P");
        IncidentReportTabActivity edit = screen("edit");
        // The arguments alternate key and value. Here only LT 3 and the van upgrade become
        // commands, while Qty 4, an empty weight and WT 0 send nothing.
        signEdit(edit, "Qty", "4", "weight", "", "WT", "0", "LT", "3", "selectedValue", "VAN_UPGRADE");
        awaitCommand("33");
        assertEquals(Arrays.asList("00:3", "33:251"), edits("5011"));
        // LT 3 now matches the value sent in the first round and gives no new command, so only
        // ATL_AT_PICKUP adds 66:1.
        signEdit(edit, "LT", "3", "selectedValue", "ATL_AT_PICKUP");
        awaitCommand("66");
        assertEquals(Arrays.asList("00:3", "33:251", "66:1"), edits("5011"));
    }

    @Test
    public void editsThatNeverReachDispatchAreNotReportedDone() throws Exception {
        currentJob("5014 S", "P");
        IncidentReportTabActivity edit = screen("edit");
        click(edit, R.id.txtQtyAdd);
        click(edit, R.id.txtSubmit);
        name(edit, "Kim");
        stroke(edit);
        // Stopping the server and dropping the socket makes the send fail, so an error dialog
        // shows and no next screen starts.
        server.stop();
        Communication.disconnectSocket();
        click(edit, R.id.txtSubmit);
        answer("Something wrong.Please try again...", null, DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    /** Opens the signature for these edited values, signs it and waits for the job screen. */
    private void signEdit(IncidentReportTabActivity edit, String... values) throws Exception {
        // The signature page gets fromEdit set to true plus each key and value pair passed in.
        Bundle args = new Bundle();
        args.putBoolean("fromEdit", true);
        // values must hold an even count, since an odd one makes values[i + 1] go out of bounds.
        for (int i = 0; i < values.length; i += 2) {
            args.putString(values[i], values[i + 1]);
        }
        ObtainSignFragment sign = new ObtainSignFragment();
        sign.setArguments(args);
        // The page is pushed onto the screen's current tab instead of being reached through the
        // edit buttons.
        edit.pushFragments(edit.mCurrentTab, sign, false, true);
        idle();
        name(edit, "Kim");
        stroke(edit);
        click(edit, R.id.txtSubmit);
        awaitStart(edit);
        follow(edit, JobAcceptDetailActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void authorityToLeaveUploadsPhotoAndCompletes() throws Exception {
        currentJob("5012 S ATL", "D");
        IncidentReportTabActivity options = screen("deliver");
        assertEquals(View.VISIBLE, options.findViewById(R.id.btnAthToLeave).getVisibility());
        click(options, R.id.btnAthToLeave);
        // The photo cannot be submitted before one is taken.
        assertFalse(options.findViewById(R.id.btnSubmitPhoto).isEnabled());
        click(options, R.id.btnTakePhoto);
        Intent chooser = shadowOf(options).getNextStartedActivity();
        // The camera intent is the first extra entry of the chooser that ImagePicker builds, and
        // its EXTRA_OUTPUT names the file the camera writes to.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A black 4 by 3 JPEG is written into that file as the photo.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] photo = jpeg.toByteArray();
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        // ImagePicker reads a RESULT_OK with no data as a camera picture, so the screen takes the
        // written file.
        shadowOf(options).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertTrue(options.findViewById(R.id.btnSubmitPhoto).isEnabled());
        click(options, R.id.btnSubmitPhoto);
        // The D command reports the uploaded size, and the server's first upload must hold the
        // same bytes.
        assertTrue(awaitCommand("D").endsWith(";5012;ATL;ok " + photo.length + " bytes"));
        assertArrayEquals(photo, Files.readAllBytes(server.uploads().get(0)));
        assertCompleted(options, "5012");
        assertEquals("COMPLETED", server.status("5012"));
    }

    @Test
    public void returnToSenderShowsReasons() throws Exception {
        currentJob("5013 S", "D");
        IncidentReportTabActivity options = screen("deliver");
        click(options, R.id.btnReturnToSender);
        assertEquals("Return to Sender Job #5013", text(options, R.id.txtHeader));
        Spinner reasons = options.findViewById(R.id.spnReason);
        // Six reasons are offered, with "Receiver not at address" first, and the tab bar is hidden
        // on this screen.
        assertEquals(6, reasons.getCount());
        assertEquals("Receiver not at address", reasons.getItemAtPosition(0));
        assertEquals(View.GONE, options.findViewById(android.R.id.tabs).getVisibility());
    }
}
