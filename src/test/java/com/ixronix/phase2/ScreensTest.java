/*
 * Smoke tests that the splash screen routes to login or to the main menu, that every manifest
 * activity launches without finishing or printing an app stack trace, and that the plain dialog
 * classes show their message and call back. everyScreenOpensWithItsData first checks the manifest
 * against the activity source folder. openAll then launches each activity once, or once per tab
 * for screens listed in TABS, while System.err is captured. The dialog test drives each dialog's
 * button through click and records the callbacks in order, so both which callback ran and its flag
 * are checked.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixronix.phase2.activity.LoginActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.SplashActivity;
import com.ixronix.phase2.callbackInterfaces.TwoOptionDialogClick;
import com.ixronix.phase2.dialog.CancelJobDialog;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.dialog.TwoOptionDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, every screen opens with the data it needs, and the plain dialogs work. */
public class ScreensTest extends DriverTestBase {

    /** The screen_name extras the app opens the tab screens with, and the fragment each then shows. */
    private static final Map<String, List<String>> TABS = Map.of(
            "OptionsScreen", List.of("pdm PdmFragment", "query QueryFragment", "email MailFragment"),
            "IncidentReportTabActivity", List.of("incident IncidentReportFragment", "edit EditJobFragment",
                    "deliver DeliveryJobFragment", "signature ObtainSignFragment"));

    @Test
    public void startOpensLoginThenTheMainMenuOnceLoggedIn() {
        Activity splash = launch(SplashActivity.class, null);
        // The splash screen finishes itself as soon as it has started the next screen.
        assertTrue(splash.isFinishing());
        follow(splash, LoginActivity.class);
        loggedIn();
        follow(launch(SplashActivity.class, null), MainMenuActivity.class);
    }

    @Test
    public void everyScreenOpensWithItsData() throws Exception {
        loggedIn();
        // A pushed job made current on the pickup side gives the job screens the data they expect.
        push("j 5001 S");
        push("@ 5001 P");
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The path is relative to the module directory the tests run in, so a new activity file
        // without a manifest entry, or the reverse, fails the count.
        try (Stream<Path> sources = Files.list(Paths.get("src/main/java/com/ixronix/phase2/activity"))) {
            assertEquals("activities in the manifest", sources.count() - 1, screens.length);   // all but BaseActivity
        }
        // The screens catch and print most exceptions themselves: any printed one fails too.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Autoflush makes every printed trace land in the buffer; the finally block restores
        // System.err even when a launch fails.
        System.setErr(new PrintStream(printed, true));
        try {
            openAll(app, screens);
        } finally {
            System.setErr(err);
        }
        // "at com.ixronix" matches stack frames of app classes, and the whole captured text
        // becomes the failure message.
        assertFalse(printed.toString(), printed.toString().contains("at com.ixronix"));
    }

    private void openAll(Context app, ActivityInfo[] screens) throws ClassNotFoundException {
        for (ActivityInfo info : screens) {
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            // SplashActivity is skipped because it finishes itself and would fail the isFinishing
            // check. Screens not in TABS get the single entry "-", which splits to one part and so
            // gets no extra.
            for (String tab : name.equals("SplashActivity") ? List.<String>of() : TABS.getOrDefault(name, Arrays.asList("-"))) {
                String[] extra = tab.split(" ");
                Intent intent = new Intent().setClassName(app, info.name);
                if (extra.length > 1) {
                    intent.putExtra("screen_name", extra[0]);
                }
                // The manifest name is loaded as a class; asSubclass throws if it is not an
                // Activity.
                Activity screen = launch(Class.forName(info.name).asSubclass(Activity.class), intent);
                assertFalse(name, screen.isFinishing());
                if (extra.length > 1) {
                    // The tab content lives in realtabcontent; for example, screen_name "edit"
                    // must show EditJobFragment.
                    Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
                    assertEquals(name + " " + tab, extra[1], shown.getClass().getSimpleName());
                }
            }
        }
    }

    @Test
    public void dialogsShowTheirMessageAndCallBack() {
        Activity screen = launch(LoginActivity.class, null);
        List<String> calls = new ArrayList<>();
        // DisplayDialog takes no callback, so it adds nothing to calls.
        new DisplayDialog(screen, "Parcel left at reception").displayDialog();
        click("Parcel left at reception", DialogInterface.BUTTON_POSITIVE);
        new CancelJobDialog(screen, "Job cancelled", () -> calls.add("cancelled")).displayDialog();
        click("Job cancelled", DialogInterface.BUTTON_POSITIVE);
        TwoOptionDialogClick twoOptions = new TwoOptionDialogClick() {
            @Override
            public void okClick(boolean flag) {
                calls.add("ok " + flag);
            }

            @Override
            public void cancelClick(boolean flag) {
                calls.add("cancel " + flag);
            }
        };
        // The flag given to the constructor comes back in the callback: positive on the true
        // dialog gives "ok true", negative on the false one gives "cancel false".
        new TwoOptionDialog(screen, "Pharmacist on duty", twoOptions, true).displayDialog();
        click("Pharmacist on duty", DialogInterface.BUTTON_POSITIVE);
        new TwoOptionDialog(screen, "Redeliver?", twoOptions, false).displayDialog();
        click("Redeliver?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("cancelled", "ok true", "cancel false"), calls);
    }

    /** Checks the latest dialog shows the message, clicks the button and checks it closed. */
    private static void click(String message, int button) {
        // Reads the most recent dialog, so each call must come right after the matching
        // displayDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
