/*
 * Drives the app's non-screen code end to end against a DispatchServer on loopback, which
 * DriverTestBase starts and stops around each test. Operator lines go through push, which polls
 * the socket and feeds Parser.parseMultipleResp. Results are read back through DBHelper,
 * Preferences, LocalBroadcastManager broadcasts and the bodies the server received. Commands go
 * out through Communication, either directly or through a SocketRunnable on its own thread that
 * run joins. acked rebuilds the acknowledged ids from those bodies, and loggedIn decides whether a
 * SocketRunnable's answer is read at once or by a later poll.
 */
package com.ixronix.phase2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brivetia.gcmlibrary.common.GCMConstants;
import com.brivetia.gcmlibrary.common.GcmTokenRefreshInterface;
import com.brivetia.gcmlibrary.receiver.GCMTokenReceiver;
import com.brivetia.gcmlibrary.services.RegistrationIntentService;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.bean.MailBean;
import com.ixronix.phase2.common.Parser;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The non-screen code: what dispatch pushes, the command round trip, the database and the GCM token. */
public class DispatchMessagesTest extends DriverTestBase {

    /** Fields 2..28 of a `j` message: ATL, pharmacist on duty and always-show at the end. */
    private static final String JOB = "5002;V;0930;3;12;Ring the bell;Van;Acme Freight;1 High St;Sender Pty;3000;Melbourne;"
            + "Pat 0400;2 Low Rd;Receiver Co;3121;Richmond;Kim 0411;PAB77;BC0077;REF-77;4;C9;;Leave at door;J. Chen;1";

    /**
     * The Robolectric application is the Context for every DBHelper, broadcast manager and
     * receiver below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyPushedMessageTypeIsHandledAndAcknowledged() throws Exception {
        loggedIn();
        List<String> types = new ArrayList<>();
        // Collects the Type extra of each REFRESH_VIEW broadcast in order, so the list at the end
        // shows which pushes reached the screens and which did not.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                types.add(intent.getStringExtra("Type"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.ixronix.REFRESH_VIEW"));
        DBHelper db = new DBHelper(app);

        // An operator line such as "j 5001 S" becomes a job message, and parseMultipleResp returns
        // the type it broadcast: JOBADDED, then a comma, then the job number.
        assertEquals("JOBADDED,5001", push("j 5001 S"));
        assertEquals("JOBADDED,5002", push("j;" + JOB));
        JobDetailBean job = db.getCurrentJobDetailBean("5002");
        // The full message fills each field by position: V is the service type, 0930 the ready
        // time and C9 the cage number, and a newly added job's status is NONE.
        assertEquals(Arrays.asList("V", "0930", "Melbourne", "Richmond", "C9", "NONE", "Leave at door", "J. Chen", "1"),
                Arrays.asList(job.getServiceType(), job.getReadyTime(), job.getFromSuburb(), job.getToSuburb(), job.getCageNumber(),
                        job.getJobStatus(), job.getATL(), job.getPharmacistOnDuty(), job.getAlwaysShow()));

        assertEquals("sendToMain", push("@ 5001 P"));
        assertCurrentJob("5001", "PICKUP");
        // Selecting the same job with the same type again returns an empty string and sends no
        // broadcast, as the types list at the end shows.
        assertEquals("", push("@ 5001 P"));
        assertEquals("sendToMain", push("@ 5001 D"));
        assertCurrentJob("5001", "DELIVERY");

        // The stored mail counts as unread, so the unread count below is one.
        assertEquals("MESSAGE", push("m Road closed at Main St"));
        assertEquals("Road closed at Main St", db.getAllMailDetailBeans().get(0).getMailContent());
        assertEquals(1, db.getUnreadMailCount());

        // Cancelling a job that is not current answers with its number; cancelling 5001, made
        // current above, answers with no number, and afterwards both rows are gone.
        assertEquals("KEY_JOB_CANCEL,5002", push("c 5002"));
        assertEquals("KEY_CURRENT_JOB_CANCEL", push("c 5001"));
        assertTrue(db.getAllJobDetailBeans().isEmpty());

        // The suburb push returns null and broadcasts nothing, yet it stores the suburb in
        // Preferences.
        assertNull(push("@S Carlton"));
        assertEquals("Carlton", Preferences.getCurrentSuburb());
        assertEquals("logout", push("o"));
        // Unregistered here so that no later broadcast can add to the list being compared.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);

        assertEquals(Arrays.asList("JOBADDED,5001", "JOBADDED,5002", "sendToMain", "sendToMain", "MESSAGE",
                "KEY_JOB_CANCEL,5002", "KEY_CURRENT_JOB_CANCEL", "logout"), types);
        // The stand-in numbers its messages from 1: all but the logout (10) are acknowledged.
        waitFor("acknowledgements", 5000, () -> acked().size() >= 9);
        // Ids 4 and 9, the repeated select and the suburb push, are in the set as well: a message
        // is acknowledged even when it yields no broadcast.
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9)), acked());
    }

    @Test
    public void batchesAreReadWholeAndAShortJobSkipsOnlyItself() throws Exception {
        loggedIn();
        // 2048 bytes, the read buffer's size, with nothing after them
        assertEquals("MESSAGE", push("m " + "x".repeat(2038)));
        // The frame for job 5009 carries only its number and type, so it makes no job; it is
        // skipped, the mail frame after it is still parsed, and the batch result is MESSAGE.
        assertEquals("MESSAGE", Parser.parseMultipleResp("12:7;j;5009;S,14:8;m;after it,"));
        DBHelper db = new DBHelper(app);
        // An empty job table shows that the short job left no row behind.
        assertTrue(db.getAllJobDetailBeans().isEmpty());
        // Both mails, the long one and the one after the skipped job, are compared as a sorted
        // set, so their stored order does not matter.
        assertEquals(new TreeSet<>(Arrays.asList("after it", "x".repeat(2038))),
                db.getAllMailDetailBeans().stream().map(MailBean::getMailContent).collect(Collectors.toCollection(TreeSet::new)));
    }

    @Test
    public void commandsSentFromTwoThreadsAtOnceArriveWhole() throws Exception {
        // The socket is opened without logging in, and both threads then share it through
        // Communication.sendCommand.
        assertTrue(Communication.connectSocket());
        Thread[] senders = new Thread[2];
        for (int t = 0; t < senders.length; t++) {
            // Thread 0 sends message numbers 0 to 19 and thread 1 sends 100 to 119, 40 commands in
            // all.
            int first = t * 100;
            senders[t] = new Thread(() -> {
                for (int i = first; i < first + 20; i++) {
                    try {
                        Communication.sendCommand(Communication.commandStringForLocation(i, "g", "-37.81;144.96"));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            });
            senders[t].start();
        }
        for (Thread sender : senders) {
            sender.join();
        }
        // matches must cover a whole body, so a command mixed with another thread's bytes fails
        // the pattern; exactly 40 matches means every command arrived intact.
        waitFor("40 positions", 5000, () -> server.received().stream()
                .filter(body -> body.matches("\\d+;g;\\d+;-37\\.81;144\\.96")).count() == 40);
    }

    @Test
    public void commandThroughSocketRunnableIsAnsweredAndLeavesNothingPending() throws Exception {
        // Logged out (the safety confirmation): the reply is read at once and handed back.
        String[] reply = new String[3];
        // The post-increment takes a message number from the shared counter, and the reply handed
        // back is that number as text.
        int no = AppUtil.socketCounter++;
        run(new SocketRunnable(Communication.commandStringForConfirm(no, "C", DRIVER, PASSWORD),
                (status, command, response) -> {
                    reply[0] = status.name();
                    reply[1] = command;
                    reply[2] = response;
                }));
        assertEquals(Arrays.asList("SUCCESS", "C", String.valueOf(no)), Arrays.asList(reply));
        assertEquals(no + ";C;" + DRIVER + ";" + PASSWORD, awaitCommand("C"));
        // Logged out, the command leaves no entry waiting in the pending map.
        assertTrue(MCCApplication.getApp().getPendingMap().isEmpty());

        // Logged in: the answer to a job select (ack and current job in one batch) may only be
        // read by the next HandShakeService poll, as below.
        loggedIn();
        // Built while logged in, the runnable is already pending at construction, before it runs,
        // as the next assert shows.
        SocketRunnable select = new SocketRunnable(Communication.commandStringForSelectJob(AppUtil.socketCounter++, "@", "5001", "D"),
                (status, command, response) -> {
                });
        assertEquals(1, MCCApplication.getApp().getPendingMap().size());
        run(select);
        awaitCommand("@");
        // Each round reads whatever the socket holds and parses it, repeating until the batch with
        // the current job has come in; a parse error fails the test at once instead of being
        // retried.
        waitFor("the select answer", 5000, () -> {
            try {
                Parser.parseMultipleResp(Communication.getResponseFromTCP());
                return Preferences.getCurrentJob() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertCurrentJob("5001", "DELIVERY");
        // Parsing the answer cleared the pending entry, and the app acknowledges the batch with an
        // a command.
        assertTrue(MCCApplication.getApp().getPendingMap().isEmpty());
        awaitCommand("a");
    }

    @Test
    public void jobsAndMailOnTheCopiedDatabase() {
        DBHelper db = new DBHelper(app);
        // Job 5001 goes in twice; the second insert, with type P and status ACCEPTED, replaces the
        // first, so with 5002 two rows remain.
        db.insertJobDetail(Parser.parseJobDetail("0:1;j;" + JOB.replace("5002;V", "5001;S"), "NONE"), "NONE");
        db.insertJobDetail(Parser.parseJobDetail("0:1;j;" + JOB.replace("5002;V", "5001;P"), "NONE"), "ACCEPTED");
        db.insertJobDetail(Parser.parseJobDetail("0:1;j;" + JOB, "NONE"), "NONE");
        // A second DBHelper reads the same rows, so the data lives in the database and not in the
        // helper object.
        assertEquals(2, new DBHelper(app).getAllJobDetailBeans().size());
        assertEquals("P ACCEPTED", describe(db.getCurrentJobDetailBean("5001")));

        // Each update returns the number of rows it changed, which is one for an existing job.
        assertEquals(1, db.updateJobStatus("5001", "PICKEDUP"));
        assertEquals(1, db.updateJobQtyWeight("5001", "4", "20", "10", "5", "VAN_UPGRADE"));
        JobDetailBean job = db.getCurrentJobDetailBean("5001");
        assertEquals("P PICKEDUP 4 20 10 5 VAN_UPGRADE", describe(job) + " " + job.getQuantity() + " " + job.getWeight() + " "
                + job.getWaitingTime() + " " + job.getLoadingTime() + " " + job.getVehicleUpgradeStatus());
        assertEquals(1, db.deleteJobDetail("5002"));
        // Deleting again changes no row; looking up a missing job returns a bean with a null line
        // number rather than null.
        assertEquals(0, db.deleteJobDetail("5002"));
        assertNull(db.getCurrentJobDetailBean("5002").getLineNumber());

        db.insertMail(new MailBean("Acme Dispatch", "first", "09:00 AM", "FALSE"));
        db.insertMail(new MailBean("Acme Dispatch", "second", "09:05 AM", "FALSE"));
        assertEquals(2, db.getUnreadMailCount());
        // The first mail's id comes back as a string and is parsed to an int; marking that mail
        // TRUE lowers the unread count from 2 to 1.
        assertEquals(1, db.updateMail(Integer.parseInt(db.getAllMailDetailBeans().get(0).getMailId()), "TRUE"));
        assertEquals(1, db.getUnreadMailCount());

        db.clearTable(DBHelper.TABLE_JOB_DETAIL.TABLE_NAME);
        db.clearTable(DBHelper.TABLE_MAIL_DETAIL.TABLE_NAME);
        assertTrue(db.getAllJobDetailBeans().isEmpty());
        assertTrue(db.getAllMailDetailBeans().isEmpty());
    }

    @Test
    public void registrationServiceBroadcastsAToken() throws Exception {
        List<String> tokens = new ArrayList<>();
        // The receiver is registered on the application, not on LocalBroadcastManager, and records
        // each token handed to onTokenGenerate.
        app.registerReceiver(new GCMTokenReceiver(new GcmTokenRefreshInterface() {
            @Override
            public void onTokenGenerate(String token) {
                tokens.add(token);
            }

            @Override
            public void onTokenExpire() {
            }
        }), new IntentFilter(GCMConstants.BROADCAST_GCM_TOKEN_REFRESH));
        ServiceController<RegistrationIntentService> service = Robolectric.buildService(RegistrationIntentService.class,
                new Intent(app, RegistrationIntentService.class).putExtra("senderId", "YOUR_GCM_SENDER_ID")).create().startCommand(0, 1);
        // The service is destroyed in finally, so a timeout does not leave it running into the
        // next test.
        try {
            waitFor("a token", 5000, () -> !tokens.isEmpty());
        } finally {
            service.destroy();
        }
        assertFalse(tokens.get(0).isEmpty());
    }

    /**
     * Joins for at most 15 s and then returns whether or not the runnable finished; the asserts
     * that follow decide the outcome.
     */
    private static void run(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join(15000);
    }

    private static void assertCurrentJob(String number, String type) throws Exception {
        CurrentJob current = Preferences.getCurrentJob();
        // Joining number and type into one string makes a failed comparison show both values.
        assertEquals(number + " " + type, current.getCurrentJobNumber() + " " + current.getCurrentJobType());
    }

    private static String describe(JobDetailBean job) {
        return job.getServiceType() + " " + job.getJobStatus();
    }

    /** Message ids the app acknowledged with `a`. */
    private TreeSet<Integer> acked() {
        TreeSet<Integer> ids = new TreeSet<>();
        for (String body : server.received()) {
            String[] f = body.split(";");
            // Only bodies with exactly three fields and a in the middle count, so number;a;id adds
            // id and every other command is passed over.
            if (f.length == 3 && f[1].equals("a")) {
                ids.add(Integer.valueOf(f[2]));
            }
        }
        return ids;
    }
}
