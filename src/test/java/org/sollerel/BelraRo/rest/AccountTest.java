/*
 * Runs account features of the settings pages against a local accounts server that the test feeds
 * from files: login, the Pro status, a pending donation, a bootstrap file with a bad signature and
 * the partners list. Each test points every API URL setting at the server before opening the
 * flight screen. It then checks both what the screens show and which requests the server recorded
 * in its answered list.
 */
package org.sollerel.BelraRo.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.airspace.webservice.AirwebDbHelper;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.apis.AdvertApi;
import org.sollerel.BelraRo.ui.DonateActivity;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.ui.ProActivity;

/** The pilot's account, Pro, donations, bootstrap files and partners against the account server's stand-in (stubs/server/accounts). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class AccountTest {
    private Application app;
    private accounts.AccountServer server;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
        Path folder = Files.createTempDirectory("account-server");
        // One pilot line of four semicolon-separated fields, the second of which is the password
        // the tests type.
        Files.writeString(folder.resolve("pilots.txt"), "anna;secret;Anna Pilot;DD1234\n");
        // Four adverts: the third field orders them, the sixth and seventh bound advert 3 to a
        // period that has ended, and advert 4 has the splash category.
        Files.writeString(folder.resolve("adverts.txt"), "1;Alpine Wings;2;normal;https://alpine-wings.example/;;\n"
                + "2;Thermal School;5;normal;https://thermal-school.example/;;\n"
                + "3;Old Offer;9;normal;https://old.example/;2020-01-01;2020-12-31\n"
                + "4;Splash Sponsor;7;splash;https://splash.example/;;\n");
        server = new accounts.AccountServer(folder);
        // start(0) returns the port that all the URL settings below point at.
        String base = "http://localhost:" + server.start(0) + "/";
        // Login, sync, payments and the bootstrap signer all point at the same server, under
        // different paths.
        AppConfig.loginApiUrlSetting.setValue(base + "oauth/");
        AppConfig.syncApiUrlSetting.setValue(base);
        AppConfig.paymentsApiUrlSetting.setValue(base + "sync/");
        AppConfig.bootstrapSignerUrlSetting.setValue(base);
    }

    /** The settings' root page, from the flight screen's menu. */
    private void settings() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        Start.tap(app.getString(R.string.menu_preferences));
        Start.run(Duration.ofSeconds(1));
    }

    @After
    public void stop() {
        if (TrackService.instance != null) TrackService.instance.stopTracking();
        server.stop();
    }

    private boolean answered(String part) {
        // Holds the list's lock while scanning and returns on the first entry containing the given
        // text.
        synchronized (server.answered) {
            for (String s : server.answered) if (s.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void loginStoresTheTokenAndAWrongPasswordShowsTheError() throws Exception {
        settings();
        Start.taps(app.getString(R.string.prefPagePilot), "User name", "=anna", "OK", "Password", "=wrong", "OK",
                app.getString(R.string.liveLoginAction));
        // Waits up to 10 s for the bad-credentials message, since the screen changes only after
        // the server answers.
        assertTrue(Start.runUntil(() -> Start.shows(app.getString(R.string.liveLoginErrorMsgBadCredentials)), Duration.ofSeconds(10)));
        assertTrue(answered("login refused: anna"));
        // A refused login leaves the token empty.
        assertEquals("", AppConfig.accessToken.get());
        Start.taps("OK", "Password", "=secret", "OK", app.getString(R.string.liveLoginAction));
        assertTrue(Start.runUntil(() -> Start.shows(app.getString(R.string.liveLogged)), Duration.ofSeconds(10)));
        assertTrue(answered("login: anna"));
        assertNotEquals("", AppConfig.accessToken.get());
        // On success the same token is stored as the session too.
        assertEquals(AppConfig.accessToken.get(), AppConfig.sollerelSession.get());
    }

    @Test
    public void proSyncRefusedByTheServerKeepsProOff() throws Exception {
        AppConfig.sollerelUsername.setValue("anna");
        AppConfig.sollerelPassword.setValue("secret");
        settings();
        Start.taps(app.getString(R.string.proTitle));
        ProActivity pro = (ProActivity) Start.top();
        // Waits up to 15 s for the Pro screen's model to hold any account answer, error or not,
        // before reading it.
        assertTrue(Start.runUntil(() -> pro.model.accountInfo.getValue() != null, Duration.ofSeconds(15)));
        assertTrue(answered("login: anna"));
        assertTrue(answered("pro status refused: anna"));
        assertTrue(pro.model.accountInfo.getValue().isError());
        assertTrue(Start.shows(pro.model.accountInfo.getValue().error));
        assertTrue(Start.shows(app.getString(R.string.proNotActive)));
        // checkPro(true) stays false, so the refused status turned nothing on.
        assertFalse(AppConfig.checkPro(true));
    }

    @Test
    public void donationWithBillingUnpaidStoresNothing() throws Exception {
        settings();
        Start.taps(app.getString(R.string.prefDonate));
        DonateActivity donate = (DonateActivity) Start.top();
        // no Play service on this host: no donation is offered
        assertTrue(Start.runUntil(() -> donate.state == 5, Duration.ofSeconds(5)));
        // the test's own call: Play reports a donation that is pending, not paid
        Purchase pending = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"donate5\",\"purchaseTime\":1,"
                + "\"purchaseState\":4,\"purchaseToken\":\"token-1\"}", "");
        donate.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(pending));
        Start.run(Duration.ofSeconds(1));
        // The state stays 5 after the pending purchase, so the screen did not move on.
        assertEquals(5, donate.state);
        // Nothing is written to the local Payments table, and the server received no payment
        // either.
        SQLiteDatabase db = new AirwebDbHelper(app, 1).getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Payments"));
        db.close();
        assertTrue(server.payments.isEmpty());
    }

    @Test
    public void unsignedBootstrapFileUnlocksNothing() throws Exception {
        Path dir = AppConfig.getDirectory("Bootstrap").toPath();
        Files.createDirectories(dir);
        // a lifetime Pro for this device, its signature made by no key of App
        Files.writeString(dir.resolve("pro.xcbs"), "{\"kind\":\"air3d10\",\"type\":\"LIFETIME\",\"device\":\"0123456789abcdef\",\"proUpTo\":4102444800}\n"
                + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(new byte[64]) + "\n", StandardCharsets.UTF_8);
        // Opens the app through its launch intent and waits up to 150 × 200 ms = 30 s for the
        // flight screen to come up.
        Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int i = 0; i < 150 && !(Start.top() instanceof MainActivity); i++) Start.run(Duration.ofMillis(200));
        assertTrue(Start.top() instanceof MainActivity);
        boolean refused = false;
        // The refusal is found in the log under the bootstrap tag, as the exact message for this
        // file.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("BelraRo bootstrap"))
            refused |= item.msg.equals("pro.xcbs: bad signature");
        assertTrue(refused);
        assertFalse(AppConfig.checkPro(true));
    }

    @Test
    public void partnersListShowsTheServedAdvertsByWeight() throws Exception {
        AppConfig.develEnabled.setValue(true);
        AppConfig.develVerbose.setValue(true);
        settings();
        Start.taps(app.getString(R.string.prefPageDevel), "Sync adverts");
        java.io.File cache = AppConfig.getAdvertCacheDir(app);
        // All four served adverts land in the cache, including the ended one and the splash one,
        // before the list is opened.
        assertTrue(Start.runUntil(() -> cache.list() != null && cache.list().length == 4, Duration.ofSeconds(10)));
        Start.taps("#back", app.getString(R.string.prefPagePartners));
        Start.run(Duration.ofSeconds(1));
        ListView list = Start.top().findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((AdvertApi.Advert) list.getAdapter().getItem(i)).name);
        // the running adverts of category "normal", the heaviest first
        assertEquals(List.of("Thermal School", "Alpine Wings"), names);
        assertTrue(Start.shows("Thermal School"));
    }
}
