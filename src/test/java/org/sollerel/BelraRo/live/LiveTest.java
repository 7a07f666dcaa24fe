/*
 * Robolectric tests for live tracking. Each test writes a file with two pilot accounts, starts a
 * local live server on it, and points the live and login API URLs at it, with an IGC replay as GPS
 * source and sending always on. Tests drive the app through taps or by building a LiveSenderWorker
 * directly, and check results in the server's answered log, which answered and count read under
 * its lock. The sender's threads wait in real time, so waitFor loops on wall-clock time while
 * advancing the app in 200 ms steps. One test also runs a second pilot's client over HTTP and a
 * websocket to receive a message.
 */
package org.sollerel.BelraRo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ReplayChainTest;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.UserAccount;
import org.sollerel.BelraRo.rest.XCUserAuthError;
import org.sollerel.BelraRo.rest.apis.AuthResult;
import org.sollerel.BelraRo.ui.MainActivity;

/** Live tracking against the live server's stand-in (stubs/server/live), from the flight screen's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class LiveTest {
    private Application app;
    private live.LiveServer server;
    private String base;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
        Path folder = Files.createTempDirectory("live-server");
        // One account per line, fields split by semicolons; the user names, passwords and full
        // names are the ones the tests log in with and look for on screen.
        Files.writeString(folder.resolve("pilots.txt"), "anna;secret;Anna Pilot;DD1234\nbruno;glide;Bruno Flyer;DD5678\n");
        server = new live.LiveServer(folder);
        base = "http://localhost:" + server.start(0) + "/";
        AppConfig.liveApiUrlSetting.setValue(base + "api/");
        AppConfig.loginApiUrlSetting.setValue(base + "oauth/");
        AppConfig.sollerelUsername.setValue("anna");
        AppConfig.sollerelPassword.setValue("secret");
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        // The replay file supplies the fixes the tracker sends.
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        AppConfig.alwaysSend.setValue(true);
    }

    @After
    public void stop() throws Exception {
        // Stops tracking before the server goes down, so the service is not left sending to it.
        if (TrackService.instance != null) TrackService.instance.stopTracking();
        server.stop();
    }

    private boolean answered(String part) {
        // The server adds to answered from its own threads, so reads hold its lock.
        synchronized (server.answered) {
            for (String s : server.answered) if (s.contains(part)) return true;
        }
        return false;
    }

    private int count(String part) {
        int n = 0;
        synchronized (server.answered) {
            for (String s : server.answered) if (s.contains(part)) n++;
        }
        return n;
    }

    /** Runs the program in real time (the sender's threads wait in real time) until done. */
    private static boolean waitFor(java.util.function.BooleanSupplier done, int seconds) throws Exception {
        // Runs the app in 200 ms steps until done holds or the wall-clock deadline passes; done is
        // checked once more after the loop, so a result reached on the last step still counts.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Start.run(Duration.ofMillis(200));
        }
        return done.getAsBoolean();
    }

    /** The flight screen with live tracking on, until the sender's websocket is connected. */
    private MainActivity flying() throws Exception {
        // Login must succeed before live tracking is switched on.
        assertEquals(AuthResult.OK, UserAccount.loginUser());
        AppConfig.liveEnabled.setValue(true);
        Start.open(new Intent(app, MainActivity.class));
        // Up to 40 seconds, because connecting waits in real time.
        assertTrue(waitFor(() -> answered("connected: anna"), 40));
        return (MainActivity) Start.top();
    }

    @Test
    public void replayedFlightIsSentChunkByChunkAndItsLandingAcknowledged() throws Exception {
        flying();
        // At least two acknowledged point batches show the sender working chunk after chunk.
        assertTrue(waitFor(() -> count("points acked") >= 2, 30));
        // The worker is kept before stopping, so its state can be read after the session ends.
        LiveSenderWorker worker = TrackService.fixProcessor.getLiveSession().session;
        TrackService.instance.stopTracking();
        assertTrue(waitFor(() -> answered("landing of flight"), 15));
        // One more second lets the sender handle the landing acknowledgement.
        Start.run(Duration.ofSeconds(1));
        // every point queued was acked before the landing, and the acked landing ends the sender
        assertTrue(worker.trackpointQueue.isEmpty());
        assertFalse(worker.running);
        assertEquals(LiveInitState.LIVE_INIT, TrackService.fixProcessor.liveStatus.state);
    }

    /** The worker as LiveSender starts it for the next flight, with the replay's fix at hand. */
    private LiveSenderWorker sender() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        // Waits for a replay fix first, so the worker built next has one at hand.
        Start.runUntil(() -> TrackService.fixProcessor.getCurrentFix() != null, Duration.ofSeconds(10));
        return new LiveSenderWorker(TrackService.fixProcessor, null);
    }

    /**
     * EventBus subscriber that keeps each auth error posted, so the test can count them.
     */
    public static final class AuthErrors {
        public final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void on(XCUserAuthError e) {
            seen.add(e);
        }
    }

    @Test
    public void refusedTokenMakesTheSenderLogInAgain() throws Exception {
        AuthErrors errors = new AuthErrors();
        // Registered only for this test; the finally block unregisters it, so later tests are not
        // affected.
        EventBus.getDefault().register(errors);
        try {
            // a wrong password: the login is refused, the pilot must log in again, no flight
            AppConfig.livetrackToken.setValue("stale");
            AppConfig.sollerelPassword.setValue("wrong");
            LiveSenderWorker refused = sender();
            assertTrue(waitFor(() -> answered("login refused: anna"), 10));
            Start.run(Duration.ofSeconds(1));
            assertEquals(1, errors.seen.size());
            assertTrue(answered("login refused: anna"));
            // After the refused login the stored token is empty.
            assertEquals("", AppConfig.livetrackToken.get());
            // the right password: logged in again, the flight opens with the new token
            AppConfig.livetrackToken.setValue("stale");
            AppConfig.sollerelPassword.setValue("secret");
            LiveSenderWorker worker = new LiveSenderWorker(TrackService.fixProcessor, null);
            assertTrue(waitFor(() -> answered("opened: anna"), 30));
            // Two refusals of the stale token on the flight POST in all: one for each worker.
            assertEquals(2, count("token refused: POST /api/flight"));
            assertTrue(answered("login: anna"));
            assertNotEquals("stale", AppConfig.livetrackToken.get());
            // Stops the second worker so it does not outlive the test.
            worker.stopTracking();
        } finally {
            EventBus.getDefault().unregister(errors);
        }
    }

    /** Another pilot's client: logged in, its flight opened and its websocket connected, as the app does it. */
    private static final class OtherPilot extends WebSocketAdapter {
        /**
         * Guarded by its own lock, because websocket callbacks arrive on the library's threads.
         */
        final List<String> received = new ArrayList<>();
        final WebSocket ws;

        OtherPilot(String base, String user, String password) throws Exception {
            HttpClient http = HttpClient.newHttpClient();
            // Password grant on the token endpoint; the regex replaces the whole JSON body with
            // the access_token value, and if nothing matches, the body stays as it is.
            String token = http.send(HttpRequest.newBuilder(URI.create(base + "oauth/token_noauth"))
                            .POST(HttpRequest.BodyPublishers.ofString("grant_type=password&username=" + user + "&password=" + password)).build(),
                    HttpResponse.BodyHandlers.ofString()).body().replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
            String body = "{\"glider\":\"Alpha\",\"public\":true}";
            // The flight request body is signed with HMAC-SHA256, and the signature is sent in
            // Base64 in the client-hmac header next to the bearer token.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The uri field of the answer is the websocket address used below.
            String uri = http.send(HttpRequest.newBuilder(URI.create(base + "api/flight")).header("Authorization", "Bearer " + token)
                            .header("client-hmac", Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8))))
                            .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                    HttpResponse.BodyHandlers.ofString()).body().replaceAll(".*\"uri\":\"([^\"]+)\".*", "$1");
            // connect blocks until the websocket is open, so the client is ready before the app
            // starts sending.
            ws = new WebSocketFactory().createSocket(uri).addHeader("Authorization", "Bearer " + token).addListener(this).connect();
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) {
            synchronized (received) {
                received.add(text);
            }
            // Each chat message is acknowledged with its uuid; the test then sees the server log
            // it as received and the sender mark it delivered.
            if (text.contains("\"tag\":\"message\"")) {
                websocket.sendText("{\"tag\":\"xcMsgAck\",\"uuid\":\"" + text.replaceAll(".*\"uuid\":\"([^\"]+)\".*", "$1") + "\"}");
            }
        }

        boolean got(String part) {
            synchronized (received) {
                for (String s : received) if (s.contains(part)) return true;
            }
            return false;
        }
    }

    @Test
    public void messageSentReachesAnotherPilotsClient() throws Exception {
        // The other pilot connects before the app, so it is online when the message goes out.
        OtherPilot bruno = new OtherPilot(base, "bruno", "glide");
        flying();
        Start.tap(app.getString(R.string.liveMainTitle));
        Start.run(Duration.ofMillis(300));
        Start.tap(app.getString(R.string.liveMainMessagesTitle));
        Start.run(Duration.ofMillis(300));
        // a quick message without a recipient yet is not sent
        Start.tap(app.getString(R.string.dlgYes));
        // Confirming without a recipient must leave sentMessages empty.
        assertTrue(TrackService.fixProcessor.liveUpdater.sentMessages.isEmpty());
        // the recipient from the server's hints for what the pilot types
        Start.tap(app.getString(R.string.liveMainMessagesRecipientTitle));
        Start.run(Duration.ofMillis(300));
        // The partial name typed makes the server offer matching pilots.
        Start.tap("=bru");
        assertTrue(waitFor(() -> Start.shows("Bruno Flyer (bruno)"), 5));
        Start.tap("Bruno Flyer (bruno)");
        Start.run(Duration.ofMillis(300));
        ((EditText) Start.top().findViewById(R.id.message)).setText("Thermal at the ridge");
        Start.tap(app.getString(R.string.liveSend));
        assertTrue(waitFor(() -> bruno.got("Thermal at the ridge"), 5));
        assertTrue(bruno.got("\"from\":{\"fullname\":\"Anna Pilot\""));
        // bruno's client acks it, and the sender's message shows it delivered
        SentMessage sent = TrackService.fixProcessor.liveUpdater.sentMessages.values().iterator().next();
        assertTrue(waitFor(() -> sent.state == FlarmIds.MSG_DELIVERED, 5));
        assertTrue(answered("received by bruno"));
        // the recipient deselected in the recipient dialog
        Start.taps(app.getString(R.string.liveMainMessagesRecipientTitle), app.getString(R.string.liveMainMessagesRecipientDeselect));
        assertEquals(app.getString(R.string.liveMainMessagesRecipientNone),
                ((TextView) Start.top().findViewById(R.id.textRecipient)).getText().toString());
        // Disconnects the other client so its socket does not outlive the test.
        bruno.ws.disconnect();
    }

    @Test
    public void groupCreatedAndMemberAddedAndRemoved() throws Exception {
        assertEquals(AuthResult.OK, UserAccount.loginUser());
        Start.open(new Intent(app, MainActivity.class));
        Start.run(Duration.ofMillis(500));
        // Taps in order: open the live menu and groups, create a group named Team, open it and add
        // a member by user name.
        for (String text : new String[]{app.getString(R.string.liveMainTitle), app.getString(R.string.liveMainGroupsTitle),
                app.getString(R.string.liveGroupNew), "=Team", "OK", "Team", app.getString(R.string.liveGroupAddMember), "=bruno",
                app.getString(R.string.liveGroupAddMember)}) {
            Start.tap(text);
            Start.run(Duration.ofMillis(500));
        }
        assertTrue(answered("group Team created by anna"));
        assertTrue(answered("bruno added to group Team"));
        // The member list shows the added pilot's full name with the user name in brackets.
        assertTrue(Start.shows("Bruno Flyer [bruno]"));
        Start.tap(app.getString(R.string.liveMore));
        Start.tap(app.getString(R.string.liveMemberMenuRemove));
        Start.run(Duration.ofMillis(500));
        assertTrue(answered("bruno removed from group Team"));
        assertFalse(Start.shows("Bruno Flyer [bruno]"));
        // bruno again, made a second admin; anna leaves from the group's menu (groups shown anew): the group stays bruno's
        Start.taps(app.getString(R.string.liveGroupAddMember), "=bruno", app.getString(R.string.liveGroupAddMember),
                app.getString(R.string.liveMore), app.getString(R.string.liveMemberMenuAddAdmin), "#back", "#back",
                app.getString(R.string.liveMainTitle), app.getString(R.string.liveMainGroupsTitle),
                app.getString(R.string.liveMore), app.getString(R.string.liveGroupLeave), app.getString(R.string.liveGroupLeave));
        assertTrue(answered("bruno changed in group Team as admin"));
        assertTrue(waitFor(() -> answered("anna left group Team"), 5));
        // The leaving pilot was one of two admins, so the group remains.
        assertFalse(answered("group Team deleted"));
    }

    @Test
    public void flarmNameEditedIsStoredAndShown() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        Start.run(Duration.ofMillis(500));
        Start.tap(app.getString(R.string.liveMainTitle));
        Start.run(Duration.ofMillis(300));
        Start.tap(app.getString(R.string.liveMainFlarmTitle));
        Start.run(Duration.ofMillis(300));
        // Dismisses the dialog shown first, before the list can be edited.
        Start.tap("OK");
        Start.top().findViewById(R.id.addItem).performClick();
        Start.run(Duration.ofMillis(300));
        // The latest dialog is the one that addItem opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.flarmId)).setText("DD9999");
        ((EditText) dialog.findViewById(R.id.name)).setText("Carla Soarer");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing() && Start.shows("Carla Soarer"), 5));
        // The DAO is queried on a separate executor thread, and the test waits for the result.
        FlarmEntry stored = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> TrackService.fixProcessor.liveUpdater.getDb().getFlarmDao().getEntry("DD9999")).get();
        assertEquals("Carla Soarer", stored.user);
        // An entry added by hand is stored with the manual source.
        assertEquals(FlarmIds.SRC_MANUAL, stored.source);
    }
}
