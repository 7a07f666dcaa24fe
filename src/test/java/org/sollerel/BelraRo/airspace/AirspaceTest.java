/*
 * Exercises airspaces end to end through the settings screens. It covers an OpenAir resource
 * imported from a file pick, with the shapes and height limits it yields and the line reported for
 * a malformed copy. It also covers the alert levels and events that an IGC replay raises near a
 * CTR, and downloads from a local AirspaceServer of an airspace file, with its ETag revalidation,
 * and of an obstacle file. Flight events are observed by subscriber classes registered on the
 * default EventBus only while a replay runs, and removed again in finally blocks. After each test
 * any running tracking is stopped.
 */
package org.sollerel.BelraRo.airspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ReplayChainTest;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.events.FlightEvent;
import org.sollerel.BelraRo.events.FlightEventType;
import org.sollerel.BelraRo.ui.MainActivity;

/** Airspaces from the settings root: OpenAir files imported and loaded, and their alerts in flight. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class AirspaceTest {
    private Application app;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
    }

    @After
    public void stopTracking() {
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    /** The flight screen, then the OpenAir file imported on the Files tab and switched on. */
    private MainActivity importAirspaces(File file) throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        // Half a second of run time lets the flight screen come up before the top of the stack is
        // cast to MainActivity.
        Start.run(Duration.ofMillis(500));
        MainActivity main = (MainActivity) Start.top();
        // The path is added to Start.picks before the taps reach the import entry; the last tap
        // then selects the file by its name.
        Start.picks.add(file.getAbsolutePath());
        // The taps go in order: the preferences menu, the airspace page, the Files tab, the
        // OpenAir import, the OK of its dialog and then the file's name.
        Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageAirspaces), "Files",
                app.getString(R.string.airspaceImportOaTitle), "OK", file.getName());
        Start.run(Duration.ofSeconds(1));
        return main;
    }

    private static File openAir(String name) throws Exception {
        // Each call copies the same /airspaces.txt resource into a new temporary folder under the
        // given name, so one copy can be edited without touching another.
        File file = new File(Files.createTempDirectory("openair").toFile(), name);
        try (java.io.InputStream in = AirspaceTest.class.getResourceAsStream("/airspaces.txt")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    private static Airspace named(String name) {
        // A linear search in which the first airspace with that name wins; a name that is not
        // loaded fails the test at once.
        for (Airspace a : AirspaceRepository.getInstance().airspaces) if (a.name.equals(name)) return a;
        throw new AssertionError(name + " not loaded");
    }

    /** The distances of the shape's vertices from a point, in metres: smallest and largest. */
    private static double[] distances(Airspace airspace, LonLat centre) {
        // min starts at the largest double and max at 0, so a single vertex sets both; with no
        // vertices the result stays {Double.MAX_VALUE, 0}.
        double min = Double.MAX_VALUE, max = 0;
        for (Object v : airspace.vertices) {
            double d = Geodesy.bearing(centre, ((PlanarPoint) v).toLonLat(), 2);
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        return new double[]{min, max};
    }

    @Test
    public void openAirFileGivesItsPolygonArcAndCircleWithTheirLimitsAndListsAMalformedLine() throws Exception {
        importAirspaces(openAir("airspaces.txt"));
        // The resource holds three airspaces, one for each shape that the names below look up.
        assertEquals(3, AirspaceRepository.getInstance().airspaces.size());
        Airspace polygon = named("EAST CTR"), arc = named("NORTH TMA"), circle = named("WEST AREA");
        // Distinct vertices are counted through a HashSet, so a closing point equal to the first
        // one is not counted twice.
        assertEquals(4, new java.util.HashSet<Object>(polygon.vertices).size());
        assertTrue(polygon.lowerLimit.isGround());
        assertEquals(2500, polygon.upperLimit.limitMeters(), 0.5);
        assertEquals(1000, arc.lowerLimit.limitMeters(), 0.5);
        // The upper limit is written in feet and compared in metres, with a tolerance of 1 m.
        assertEquals(9500 * Height.FEET, arc.upperLimit.limitMeters(), 1);
        // the arc: a half circle of 1' of latitude around its centre, the circle 0.5 NM
        double[] arcRadius = distances(arc, new LonLat(13.9, 46 + 14 / 60.0));
        // Only the largest distance is checked against the radius: 1' of latitude is about 1853 m,
        // and the tolerance is 15 m.
        assertEquals(1853, arcRadius[1], 15);
        assertTrue(arc.vertices.size() > 10);
        // The circle's centre is 13°52' E, which is 13.8667, at 46.2° N; both the nearest and the
        // farthest vertex must lie within 25 m of 926 m, which is 0.5 NM.
        double[] circleRadius = distances(circle, new LonLat(13 + 52 / 60.0, 46.2));
        assertEquals(926, circleRadius[0], 25);
        assertEquals(926, circleRadius[1], 25);

        // a line that is no OpenAir command: listed with its number
        File bad = openAir("broken.txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(bad.toPath(), StandardCharsets.UTF_8));
        lines.set(6, "DP 46:12:30 N 013:56:00");
        Files.write(bad.toPath(), lines, StandardCharsets.UTF_8);
        Start.picks.add(bad.getAbsolutePath());
        // Only the import entry and its OK are tapped here, because the settings page from the
        // first import is still open.
        Start.taps(app.getString(R.string.airspaceImportOaTitle), "OK");
        List<String> shown = new ArrayList<>();
        // Every visible text in the top window is gathered, so the message is found whichever view
        // shows it.
        collect(Start.top().getWindow().getDecorView(), shown);
        boolean listed = false;
        for (String text : shown) listed |= text.startsWith("line 7: ");
        assertTrue(shown.toString(), listed);
    }

    private static void collect(android.view.View view, List<String> found) {
        // A view that is not shown returns here before its children are visited, so hidden
        // subtrees add nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The airspace events that the flight model fires, in order. */
    public static final class Alerts {
        final List<FlightEventType> seen = new ArrayList<>();

        @Subscribe
        public void onFlightEvent(FlightEvent event) {
            if (event.type.name().startsWith("AIRSPACE")) {
                synchronized (seen) {
                    // Consecutive repeats are collapsed under the list's lock, so RED_WARNING,
                    // RED_WARNING, CROSSED_1 is recorded as RED_WARNING, CROSSED_1.
                    if (seen.isEmpty() || seen.get(seen.size() - 1) != event.type) seen.add(event.type);
                }
            }
        }
    }

    /** The example flight drifts east in its thermal towards the CTR, then glides into it. */
    @Test
    public void replayedFlightIntoAnAirspaceRaisesTheAlertLevelsInOrder() throws Exception {
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        MainActivity main = importAirspaces(openAir("airspaces.txt"));
        while (Start.top() != main) Start.taps("#back");
        Alerts alerts = new Alerts();
        List<org.sollerel.BelraRo.info.AirspaceLevel> levels = new ArrayList<>();
        EventBus.getDefault().register(alerts);
        try {
            // The replay is driven directly, so the loop waits until both the service and its
            // replay exist.
            Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, Duration.ofSeconds(5));
            for (int i = 0; i < 200; i++) {
                ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
                // Fixes before the flight model reports flying are skipped, so no levels are
                // recorded while still on the ground.
                if (!org.sollerel.BelraRo.events.DebugFlags.isFlying) continue;
                org.sollerel.BelraRo.info.AirspaceResult state = TrackService.fixProcessor.airspaceTracker.airspaceState;
                // Warnings from both the nearby and the surrounding list feed one level sequence
                // for EAST CTR.
                for (Object o : (List<?>) state.nearby) level(levels, (org.sollerel.BelraRo.info.AirspaceHeightWarning) o);
                for (Object o : (List<?>) state.surrounding) level(levels, (org.sollerel.BelraRo.info.AirspaceHeightWarning) o);
            }
            // One more second lets events posted for the last fixes arrive before the subscriber
            // is removed.
            Start.run(Duration.ofSeconds(1));
        } finally {
            // Unregistering in finally keeps this subscriber from getting events in later tests
            // even when the replay throws.
            EventBus.getDefault().unregister(alerts);
        }
        // orange from the takeoff 770 m before the CTR, red within 400 m, inside in the glide
        assertEquals(org.sollerel.BelraRo.info.AirspaceLevel.ORANGE, levels.get(0));
        assertEquals(org.sollerel.BelraRo.info.AirspaceLevel.INSIDE, levels.get(levels.size() - 1));
        assertEquals(org.sollerel.BelraRo.info.AirspaceLevel.RED, levels.get(levels.size() - 2));
        // an event when the level rises above the one before: the level of the takeoff is no news
        assertEquals(List.of(FlightEventType.AIRSPACE_RED_WARNING, FlightEventType.AIRSPACE_CROSSED_1), alerts.seen);
    }

    private static void level(List<org.sollerel.BelraRo.info.AirspaceLevel> levels, org.sollerel.BelraRo.info.AirspaceHeightWarning w) {
        // Only EAST CTR counts, and only when its level differs from the last one recorded:
        // ORANGE, ORANGE, RED, INSIDE gives ORANGE, RED, INSIDE.
        if (w.airspace.name.equals("EAST CTR") && (levels.isEmpty() || levels.get(levels.size() - 1) != w.level)) levels.add(w.level);
    }

    private static int count(airspace.AirspaceServer server, String answer) {
        // The answers are copied and counted under the list's lock; each entry is a status and a
        // path, such as 200 /api/v5/files/42.
        synchronized (server.answered) {
            int n = 0;
            for (String a : new ArrayList<>(server.answered)) if (a.equals(answer)) n++;
            return n;
        }
    }

    @Test
    public void filesOfTheAirspaceServerAreStoredAndFetchedAgainOnlyWhenChanged() throws Exception {
        java.nio.file.Path folder = Files.createTempDirectory("airspace-server");
        // The Slovenia part of the folder name is the name of the checkbox tapped below, and the
        // 42 of the file name reappears in the /api/v5/files/42 path that is counted.
        File channel = folder.resolve("airspaces/7-Slovenia").toFile();
        channel.mkdirs();
        File file = new File(channel, "42-Bovec CTR.json");
        String ctr = "[{\"name\": \"%s\", \"class\": 3, \"lower\": \"GND\", \"upper\": \"2500m MSL\", "
                + "\"points\": [[13.91, 46.205], [13.93, 46.205], [13.93, 46.195], [13.91, 46.195]]}]";
        Files.write(file.toPath(), String.format(ctr, "WEB CTR").getBytes(StandardCharsets.UTF_8));
        // The file is dated ten minutes (600 000 ms) back, so the rewrite below is certain to give
        // it a later modification time.
        file.setLastModified(System.currentTimeMillis() - 600_000);
        airspace.AirspaceServer server = new airspace.AirspaceServer(folder);
        // Port 0 is passed, and the port returned is put into the URL that both settings use.
        String url = "http://localhost:" + server.start(0) + "/";
        AppConfig.airspaceApiUrlSetting.setValue(url);
        AppConfig.serverUrlSetting.setValue(url);
        try {
            Start.open(new Intent(app, MainActivity.class));
            Start.run(Duration.ofMillis(500));
            // the channel is chosen on the Web tab, then refreshed: its file is downloaded, stored and shown so
            Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageAirspaces), "check:Slovenia", "Refresh");
            // The wait ends when exactly one 200 for file 42 has been counted.
            Start.runUntil(() -> count(server, "200 /api/v5/files/42") == 1, Duration.ofSeconds(10));
            Start.run(Duration.ofSeconds(1));
            // getJsonFile(42, null) gives the place where the download is stored, so its existence
            // shows the file was written.
            assertTrue(org.sollerel.BelraRo.airspace.webservice.AirwebStorage.getJsonFile(42, null).exists());
            // Finding WEB CTR by name shows the downloaded file was also loaded into the
            // repository.
            assertEquals("WEB CTR", named("WEB CTR").name);
            assertTrue(Start.shows(app.getString(R.string.airspaceDownloaded)));

            // the refresh asks again with the file's ETag: unchanged, the server does not send it again
            Start.taps("Refresh");
            Start.runUntil(() -> count(server, "304 /api/v5/files/42") == 1, Duration.ofSeconds(10));
            // Still a single 200: the second refresh got a 304 and downloaded nothing.
            assertEquals(1, count(server, "200 /api/v5/files/42"));

            // changed: fetched again, and the new airspace is loaded
            Files.write(file.toPath(), String.format(ctr, "NEW CTR").getBytes(StandardCharsets.UTF_8));
            Start.taps("Refresh");
            // The wait now ends on the second 200, which the changed file brings.
            Start.runUntil(() -> count(server, "200 /api/v5/files/42") == 2, Duration.ofSeconds(10));
            Start.run(Duration.ofSeconds(1));
            assertEquals("NEW CTR", named("NEW CTR").name);
        } finally {
            server.stop();
        }
    }

    /** The obstacle events that the flight model fires. */
    public static final class ObstacleWarnings {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onFlightEvent(FlightEvent event) {
            if (event.type == FlightEventType.OBSTACLE) {
                synchronized (seen) {
                    // Each warning is kept as its text arguments joined by Arrays.toString, such
                    // as [Cable 40m AGL / 1500m AMSL], which is the form the final assertion looks
                    // for.
                    seen.add(java.util.Arrays.toString(event.textArgs));
                }
            }
        }
    }

    @Test
    public void obstacleNearTheTrackRaisesItsWarning() throws Exception {
        java.nio.file.Path folder = Files.createTempDirectory("airspace-server");
        folder.resolve("obstacles").toFile().mkdirs();
        // a cable across the glide after the takeoff, 400 m east of the launch, at the glider's height
        Files.write(folder.resolve("obstacles/5-386-Slovenia-Cables.json"), ("{\"obstacles\": [{\"type\": \"CABLE\", "
                + "\"points\": [[13.905, 46.19, 1500], [13.905, 46.21, 1500]], \"heightAgl\": 40, \"heightAmsl\": 1500}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The folder holds only the obstacles directory, so this server has no airspace files to
        // send.
        airspace.AirspaceServer server = new airspace.AirspaceServer(folder);
        String url = "http://localhost:" + server.start(0) + "/";
        AppConfig.airspaceApiUrlSetting.setValue(url);
        AppConfig.serverUrlSetting.setValue(url);
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        ObstacleWarnings warnings = new ObstacleWarnings();
        try {
            Start.open(new Intent(app, MainActivity.class));
            Start.run(Duration.ofMillis(500));
            MainActivity main = (MainActivity) Start.top();
            Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageAirspaces), "Obstacles");
            // Opening the Obstacles page must fetch the file whose leading 5 reappears in the path
            // /oapi/v1/xcgeojson/5 awaited here.
            Start.runUntil(() -> count(server, "200 /oapi/v1/xcgeojson/5") == 1, Duration.ofSeconds(10));
            while (Start.top() != main) Start.taps("#back");
            // The subscriber is registered only after the settings are closed, so only the
            // warnings from the replay are recorded.
            EventBus.getDefault().register(warnings);
            Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, Duration.ofSeconds(5));
            // Only the first 60 fixes, indexes 0 to 59, are replayed, so the warning must come
            // within them.
            for (int i = 0; i < 60; i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
            Start.run(Duration.ofSeconds(1));
        } finally {
            EventBus.getDefault().unregister(warnings);
            server.stop();
        }
        // On failure, the list of recorded warnings is printed, showing which obstacle warnings
        // did arrive.
        assertTrue(warnings.seen.toString(), warnings.seen.contains("[Cable 40m AGL / 1500m AMSL]"));
    }
}
