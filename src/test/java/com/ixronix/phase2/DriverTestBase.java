package com.ixronix.phase2;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.ixronix.phase2.common.Parser;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.utils.Communication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as its host would, against the dispatch stand-in on loopback:
 * started activities and services are brought up as Android would bring them up.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {DriverTestBase.RealTabHost.class, DriverTestBase.RealTabSpec.class, DriverTestBase.MediaScanner.class})
public abstract class DriverTestBase {

    /**
     * Robolectric's own TabHost shadow keeps tabs to itself and never puts their indicators into
     * the TabWidget (getChildAt(0) is null after addTab); these empty shadows let the real TabHost run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Starting the camera with a file Uri has Android (target SDK 23) scan the file through the
     * media provider, which Robolectric lacks; the scan hands the camera's file back as it is.
     */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    public static final String DRIVER = "1234";
    public static final String PASSWORD = "secret";

    protected DispatchServer server;
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps the support library's LocalBroadcastManager singleton from test to
        // test, with the application and receivers of earlier tests: each test starts a fresh one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = new DispatchServer(DRIVER, PASSWORD);
        server.start();
    }

    /**
     * Closes the screens and services a test opened: left open, their receivers stay on the
     * process-wide LocalBroadcastManager and answer the next tests' broadcasts with DBHelpers of
     * this test's context (DBHelper keeps its path in a static field). A command still waiting for
     * its reply is let finish first: cut off, it would post a socket error to a screen of this test
     * while the next one runs.
     */
    @After
    public void stopAll() throws InterruptedException {
        awaitAnswers();
        for (ActivityController<?> activity : activities) {
            try {
                activity.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        for (ServiceController<?> service : services) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        Communication.disconnectSocket();
        server.stop();
    }

    /** Lets every command still waiting for its reply finish (5 s at most each). */
    protected static void awaitAnswers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("com.ixronix.phase2.services.SocketRunnable")) {
                    thread.join(5000);
                    break;
                }
            }
        }
    }

    /** Builds, starts and resumes an activity, as the launcher or startActivity would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Opens the activity that {@code from} started last, and checks it is of the given type. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        return launch(type, intent);
    }

    /** Creates and starts every service the app asked for since the last call. */
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            services.add(controller);
        }
    }

    /** Runs what is waiting on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, or fails after the given time. */
    protected void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Leaves the driver logged in, as a login and the safety confirmation do. */
    protected void loggedIn() {
        Preferences.setUsername(DRIVER);
        Preferences.setPassword(PASSWORD);
        Preferences.setIsLogIn(true);
    }

    /**
     * Has the stand-in's operator type a line (e.g. "j 5001 S", "@ 5001 P", "m hello") and hands
     * what reaches the app's socket to the parser, as one HandShakeService poll does.
     */
    protected String push(String operatorLine) throws Exception {
        // The app writes a byte at a time: let the acknowledgements of the last push go out first.
        Thread.sleep(200);
        assertTrue(Communication.connectSocket());
        Communication.sendCommand(":,");
        Thread.sleep(200);
        assertNotNull("nothing pushed for " + operatorLine, server.operator(operatorLine));
        String message = "";
        for (int i = 0; i < 100 && message.isEmpty(); i++) {
            Thread.sleep(50);
            message = Communication.getResponseFromTCP();
        }
        String response = Parser.parseMultipleResp(message);
        idle();
        return response;
    }

    /** Turns GPS on with a fix at the given place, as the phone's location service would. */
    protected static void gpsAt(double latitude, double longitude) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    /** Waits for the stand-in to receive a command, and returns its body. */
    protected String awaitCommand(String cmd) throws InterruptedException {
        String body = server.await(cmd, 15000);
        assertNotNull("dispatch never got " + cmd, body);
        return body;
    }
}
