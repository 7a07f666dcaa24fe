/*
 * Robolectric tests that walk the track log screens the way a pilot would. Each test starts from a
 * returning user whose pilot name is set. The `list()` helper opens the Tracklogs list from the
 * flight screen's menu, `detail()` builds on it to open one file, and `uploadScreen()` builds on
 * `detail()`. `designedTriangle()` writes a known IGC file into the track log folder, so distances
 * and bytes can be checked exactly. The upload tests run a local `flights.FlightServer` on a free
 * port and point the server URL setting at it. `@After` stops any tracking the replay started.
 */
package org.sollerel.BelraRo.tracklog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;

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
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

/** Track logs from the flight screen's menu: the list, the detail's tabs, share and upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class TracklogTest {
    /**
     * Set again before each test by `device()`; the intents and string lookups go through it.
     */
    private Application app;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
        // The list and detail tests expect this name rather than the "Test Pilot" written in the
        // designed file's header.
        AppConfig.pilotName.setValue("Anna Pilot");
    }

    @After
    public void stopTracking() {
        // Only the replay test is sure to start the service, so the null check lets the other
        // tests end without error.
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    /** Menu, Tracklogs: the list with its headers loaded. */
    private ChooseIGCFileActivity list() throws Exception {
        // Opens the flight screen only when it is not already on top, so this works both on a
        // fresh start and after the replay test has backed out to it.
        if (!(Start.top() instanceof MainActivity)) {
            Start.open(new Intent(app, MainActivity.class));
            Start.run(Duration.ofMillis(500));
        }
        Start.tap(app.getString(R.string.menu_tracklogs));
        Start.run(Duration.ofMillis(300));
        ChooseIGCFileActivity list = (ChooseIGCFileActivity) Start.top();
        // The list fills its entries in the background; this waits up to 5 s until every entry
        // reports status 2, and fails the test if that never happens.
        assertTrue(Start.runUntil(() -> list.fileListFragment.entries.stream().allMatch(e -> e.status == 2), Duration.ofSeconds(5)));
        Start.run(Duration.ofMillis(300));
        return list;
    }

    /** A track designed here: three legs of a triangle from (46.0N, 14.0E), a fix each 10 s. */
    private File designedTriangle() throws Exception {
        // The fourth corner repeats the first, so `leg + 1` always has a target and the three legs
        // close the triangle.
        double[][] corners = {{46.0, 14.0}, {46.0, 14.2}, {46.15, 14.1}, {46.0, 14.0}};
        StringBuilder igc = new StringBuilder("AXCT0001\r\nHFDTE010824\r\nHFPLTPILOTINCHARGE:Test Pilot\r\nHFGTYGLIDERTYPE:Alpha\r\n");
        // The first fix is at 10:00:00, as seconds of the day (36000).
        int t = 10 * 3600;
        for (int leg = 0; leg < 3; leg++) {
            // Sixty fixes per leg, 10 s apart, give 180 fixes from 10:00:00 to 10:29:50. Because
            // `k` stops at 59, a leg never reaches its end corner. The last fix is (46.0025,
            // 14.00167), just short of the start.
            for (int k = 0; k < 60; k++, t += 10) {
                // Linear interpolation along the leg; for example, leg 0 at k = 30 gives (46.0,
                // 14.1).
                double lat = corners[leg][0] + (corners[leg + 1][0] - corners[leg][0]) * k / 60;
                double lon = corners[leg][1] + (corners[leg + 1][1] - corners[leg][1]) * k / 60;
                // IGC B record: hhmmss, then degrees and minutes times 1000 for each coordinate,
                // then validity A and the two altitudes 01500 and 01600. For example, lat 46.15
                // gives 46, 0.15 × 60000 = 9000, so the field is "4609000N".
                igc.append(String.format(Locale.US, "B%02d%02d%02d%02d%05dN%03d%05dEA0150001600\r\n", t / 3600, t / 60 % 60, t % 60,
                        (int) lat, Math.round((lat - (int) lat) * 60000), (int) lon, Math.round((lon - (int) lon) * 60000)));
            }
        }
        // The fixed name lets `detail()` tap the row by the file's name, and each call overwrites
        // the same file.
        File file = new File(AppConfig.getStorageDir("Tracklogs"), "2024-08-01-XCT-TRI-01.igc");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), igc.toString());
        return file;
    }

    /**
     * Opens the list, taps the row showing the file name, then waits 2 s for the detail activity
     * to come up.
     */
    private TracklogDetailActivity detail(File file) throws Exception {
        list();
        Start.tap(file.getName());
        Start.run(Duration.ofSeconds(2));
        return (TracklogDetailActivity) Start.top();
    }

    /**
     * Reads from whichever activity is on top at the time of the call, so the caller must be on
     * the right screen.
     */
    private static String text(int id) {
        return ((TextView) Start.top().findViewById(id)).getText().toString();
    }

    @Test
    public void trackLogThatTheReplayWritesIsListedWithItsDatePilotAndDuration() throws Exception {
        // Makes the app's GPS source replay the IGC flight, so tracking writes a new track log.
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        Start.open(new Intent(app, MainActivity.class));
        // The replay object exists only once the service has started, so the steps below must wait
        // for it.
        Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, Duration.ofSeconds(5));
        // Feeds up to 300 replay steps. It stops once the flight has landed, but never before step
        // 41, so a landed state at the start cannot end the loop early.
        for (int i = 0; i < 300 && !(i > 40 && DebugFlags.isLanded()); i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
        Start.run(Duration.ofSeconds(1));
        while (!(Start.top() instanceof MainActivity)) Start.tap("#back");
        ChooseIGCFileActivity list = list();
        // The test takes the first entry of the list to be the track log the replay just wrote.
        TrackLogFileItem item = list.fileListFragment.entries.get(0);
        assertEquals("Anna Pilot", item.pilot);
        // Accepts either the dd.mm.yyyy form or any date text that contains the year.
        assertTrue(item.date, item.date.startsWith("15.07.2023") || item.date.contains("2023"));
        Start.tap(item.displayName);
        Start.run(Duration.ofSeconds(2));
        // from the takeoff at 12:00:30 to the landing
        assertEquals("3 min 2 s", text(R.id.statsFlightDuration));
        // The pilot comes from the name set in `device()`, not from the replay file.
        assertEquals("Anna Pilot", text(R.id.statsPilot));
    }

    @Test
    public void detailOfADesignedTriangleShowsItsFreeDistanceAndTriangle() throws Exception {
        detail(designedTriangle());
        // The free-distance and triangle values are shown on the routes tab.
        Start.tap(app.getString(R.string.tracklogDetailTabRoutes));
        Start.run(Duration.ofSeconds(3));
        // legs of 15.5, 18.4 and 18.4 km (the last fix 0.3 km short of the start): the longest straight
        // line is a long leg, and the shortest leg is 30% of the triangle, which makes it FAI
        assertEquals("18.4 km", text(R.id.routesVP2));
        // The same total is expected in both route fields.
        assertEquals("51.9 km", text(R.id.routesPT));
        assertEquals("51.9 km", text(R.id.routesFT));
    }

    @Test
    public void shareGivesAContentUriThatReadsBackTheFile() throws Exception {
        File file = designedTriangle();
        // an app of the device that takes shared IGC files
        ActivityInfo other = new ActivityInfo();
        // A made-up receiver, so the package manager has an activity that resolves an
        // `ACTION_SEND` of type application/igc.
        other.packageName = "org.example.share";
        other.name = "org.example.share.Receive";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("application/igc");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName(other.packageName, other.name), filter);
        TracklogDetailActivity detail = detail(file);
        // Clicks the options menu item whose id is 3.
        shadowOf(detail).clickMenuItem(3);
        // The started activity is a chooser, and it carries the real send intent in
        // `EXTRA_INTENT`.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI, so the receiver needs no access to the file
        // path.
        assertEquals("content", uri.getScheme());
        // Reading the URI through the content resolver must give back exactly the bytes of the
        // file.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** The upload screen of a track log: its detail, the SolleRel tab, its upload button. */
    private SolleRelUploadActivity uploadScreen(File file) throws Exception {
        // `uploadScreen()` opens the detail, switches to the SolleRel tab, then presses its upload
        // button.
        detail(file);
        Start.tap(app.getString(R.string.tracklogDetailTabSolleRel));
        Start.run(Duration.ofMillis(500));
        Start.top().findViewById(R.id.sollerelBtnUpload).performClick();
        Start.run(Duration.ofMillis(500));
        return (SolleRelUploadActivity) Start.top();
    }

    @Test
    public void uploadToTheServerStoresTheFlightAndMarksItUploaded() throws Exception {
        // The server keeps uploaded flights under this folder, which the later asserts inspect.
        Path folder = Files.createTempDirectory("flight-server");
        flights.FlightServer server = new flights.FlightServer(folder);
        // `start(0)` lets the server pick a free port and returns it, and that port goes into the
        // server URL setting.
        AppConfig.serverUrlSetting.setValue("http://localhost:" + server.start(0) + "/");
        try {
            File file = designedTriangle();
            SolleRelUploadActivity upload = uploadScreen(file);
            // The upload form's controls are filled in later, so the test waits up to 5 s for
            // them.
            assertTrue(Start.runUntil(() -> upload.controls != null, Duration.ofSeconds(5)));
            // The name Alpha matches the glider type in the designed file's header and the
            // server's answer asserted below.
            Start.tap("=Alpha");
            upload.findViewById(R.id.btnSubmit).performClick();
            // The upload screen finishes after a successful submit.
            assertTrue(Start.runUntil(() -> upload.isFinishing(), Duration.ofSeconds(5)));
            Start.run(Duration.ofSeconds(1));
            // On failure, the message shows everything the server answered.
            assertTrue(server.answered.toString(), server.answered.contains("flight 1 stored: glider Alpha, open"));
            assertTrue(Files.exists(folder.resolve("flights/1.igc")));
            // the track log's row holds the flight's address, and the tab shows it
            Cursor c = PlacesPaymentsDb.openDatabase().rawQuery("select SolleRelURL from Tracklogs where Filename=?", new String[]{file.getAbsolutePath()});
            // The track log's database row is looked up by the file's absolute path.
            assertTrue(c.moveToNext());
            String url = c.getString(0);
            c.close();
            PlacesPaymentsDb.closeDatabase();
            // The server reported the flight as number 1, so the saved address must end with its
            // path.
            assertTrue(url, url.endsWith("/flights/1"));
            assertEquals(url, text(R.id.sollerelUrl));
            // Upload again, confirmed, offers the upload once more
            Start.taps(app.getString(R.string.tracklogDetailSolleRelUploadAgain), app.getString(R.string.dlgYes));
            // After the confirmed "upload again", the upload panel is visible once more.
            assertTrue(Start.top().findViewById(R.id.sollerelPanelUpload).isShown());
        } finally {
            // Stops the server even when an assert above fails.
            server.stop();
        }
    }

    @Test
    public void uploadOfAFlightOnTheServerShowsTheServersRefusal() throws Exception {
        Path folder = Files.createTempDirectory("flight-server");
        // The same designed file is first copied into the server's folder as flight 1, so the
        // server already holds it.
        File file = designedTriangle();
        Files.createDirectories(folder.resolve("flights"));
        Files.copy(file.toPath(), folder.resolve("flights/1.igc"));
        flights.FlightServer server = new flights.FlightServer(folder);
        AppConfig.serverUrlSetting.setValue("http://localhost:" + server.start(0) + "/");
        try {
            SolleRelUploadActivity upload = uploadScreen(file);
            // Waits up to 5 s for the server's refusal to appear in the progress text.
            assertTrue(Start.runUntil(() -> upload.tvProgress.getText().toString().startsWith("This flight"), Duration.ofSeconds(5)));
            assertEquals("This flight is on the server already: flight 1", upload.tvProgress.getText().toString());
        } finally {
            server.stop();
        }
    }
}
