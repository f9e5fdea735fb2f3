package com.ixronix.phase2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.ixronix.phase2.activity.LoginActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.SplashActivity;
import com.ixronix.phase2.callbackInterfaces.TwoOptionDialogClick;
import com.ixronix.phase2.dialog.CancelJobDialog;
import com.ixronix.phase2.dialog.DisplayDialog;
import com.ixronix.phase2.dialog.TwoOptionDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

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
@Config(shadows = {ScreensTest.RealTabHost.class, ScreensTest.RealTabSpec.class})
public class ScreensTest extends DriverTestBase {

    /**
     * Robolectric's own TabHost shadow keeps the tabs in a list and never adds their indicators
     * to the TabWidget, so the tab screens' getTabWidget().getChildAt(i) is null. These empty
     * shadows let the real TabHost and TabSpec run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The screen_name extras the app opens the tab screens with, and the fragment each then shows. */
    private static final Map<String, List<String>> TABS = Map.of(
            "OptionsScreen", List.of("pdm PdmFragment", "query QueryFragment", "email MailFragment"),
            "IncidentReportTabActivity", List.of("incident IncidentReportFragment", "edit EditJobFragment",
                    "deliver DeliveryJobFragment", "signature ObtainSignFragment"));

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * As the base's launch, but the screens are closed after the test: left open, their receivers
     * stay on the process-wide LocalBroadcastManager and answer the next tests' broadcasts with
     * DBHelpers of this test's context (DBHelper keeps its path in a static field).
     */
    @Override
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Test
    public void startOpensLoginThenTheMainMenuOnceLoggedIn() {
        Activity splash = launch(SplashActivity.class, null);
        assertTrue(splash.isFinishing());
        follow(splash, LoginActivity.class);
        loggedIn();
        follow(launch(SplashActivity.class, null), MainMenuActivity.class);
    }

    @Test
    public void everyScreenOpensWithItsData() throws Exception {
        loggedIn();
        push("j 5001 S");
        push("@ 5001 P");
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        try (Stream<Path> sources = Files.list(Paths.get("src/main/java/com/ixronix/phase2/activity"))) {
            assertEquals("activities in the manifest", sources.count() - 1, screens.length);   // all but BaseActivity
        }
        // The screens catch and print most exceptions themselves: any printed one fails too.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(printed, true));
        try {
            openAll(app, screens);
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("at com.ixronix"));
    }

    private void openAll(Context app, ActivityInfo[] screens) throws ClassNotFoundException {
        for (ActivityInfo info : screens) {
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            for (String tab : name.equals("SplashActivity") ? List.<String>of() : TABS.getOrDefault(name, Arrays.asList("-"))) {
                String[] extra = tab.split(" ");
                Intent intent = new Intent().setClassName(app, info.name);
                if (extra.length > 1) {
                    intent.putExtra("screen_name", extra[0]);
                }
                Activity screen = launch(Class.forName(info.name).asSubclass(Activity.class), intent);
                assertFalse(name, screen.isFinishing());
                if (extra.length > 1) {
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
        new TwoOptionDialog(screen, "Pharmacist on duty", twoOptions, true).displayDialog();
        click("Pharmacist on duty", DialogInterface.BUTTON_POSITIVE);
        new TwoOptionDialog(screen, "Redeliver?", twoOptions, false).displayDialog();
        click("Redeliver?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("cancelled", "ok true", "cancel false"), calls);
    }

    /** Checks the latest dialog shows the message, clicks the button and checks it closed. */
    private static void click(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
