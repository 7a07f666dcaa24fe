/*
 * Robolectric tests that drive the app through Start's helpers. Each test opens MainActivity with
 * the Application from Start.returningUser, passes labels to Start.taps to go through the
 * navigation menu, then checks TaskManager's static tasks, TrackService or the views of the top
 * activity. Files the app is to read are copied from the test resources to fresh temporary files
 * and queued in Start.picks before the taps that lead to a file choice. Tests that need a position
 * switch the GPS source to the IGC replay of ReplayChainTest.flight() and step its fixes by hand.
 */
package org.sollerel.BelraRo.navig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import geodesy.Geodesy;
import geodesy.LonLat;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ReplayChainTest;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.ui.TimePickerDialog;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.ValueWidget;
import org.sollerel.BelraRo.widget.WidgetType;
import org.sollerel.BelraRo.widget.w.WCompAltitudeOverGoal;
import org.sollerel.BelraRo.widget.w.WNextTurnpoint;
import org.sollerel.BelraRo.widget.w.WNextTurnpointDistance;

import taskshare.TaskShareServer;

/** Navigation from the flight screen's menu: competition tasks, waypoint files and the task exchange. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class NavigationTest {
    /**
     * Set anew before each test; used to build intents and to look up the string resources passed
     * as labels to Start.taps.
     */
    private Application app;

    @Before
    public void flightScreen() throws Exception {
        app = Start.returningUser();
    }

    @After
    public void stopTracking() {
        // TrackService.instance is static, so a service started while one test ran would keep
        // tracking into the next; the null check covers tests where no service came up.
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    private static File resource(String name) throws Exception {
        // The nanoTime part gives each call its own file: Files.copy fails with
        // FileAlreadyExistsException when the target exists, and one test copies waypoints.cup
        // twice.
        File file = new File(System.getProperty("java.io.tmpdir"), "nav-" + System.nanoTime() + "-" + name);
        // The leading slash reads from the root of the test class path; a missing resource gives a
        // null stream, and Files.copy then throws.
        try (java.io.InputStream in = NavigationTest.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    private MainActivity open() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        // Half a second of Start.run lets the activity come up before Start.top() is read; the
        // cast expects MainActivity to be on top by then.
        Start.run(Duration.ofMillis(500));
        return (MainActivity) Start.top();
    }

    /** The flight screen, replaying flight.igc. */
    private MainActivity replaying() throws Exception {
        // Both settings are written before open(), so the tracking that the flight screen starts
        // reads the replay source and file.
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        MainActivity main = open();
        // Waits up to five seconds for the service and its igcReplay to exist; the tests then step
        // that replay themselves with ReplayChainTest.replayTo.
        Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, Duration.ofSeconds(5));
        return main;
    }

    private void loadTaskFile() throws Exception {
        // The copied task.xctsk is queued first; the tap path that follows ends on "Other…", where
        // the file is chosen.
        Start.picks.add(resource("task.xctsk").getAbsolutePath());
        Start.taps(app.getString(R.string.menu_navigation), "Competition", "Load task", "Task file", "Other…");
    }

    @Test
    public void competitionTaskFromAFileGivesItsTurnpointsGatesAndOptimisedDistanceAndSavesAsItWas() throws Exception {
        open();
        loadTaskFile();
        TaskCompetition task = TaskManager.competition;
        // Loading from a file also makes the competition task the active one.
        assertEquals(TaskManager.competition, TaskManager.active);
        assertEquals(5, task.turnpoints.size());
        assertEquals(1, task.sssIndex);
        assertEquals(3, task.essIndex);
        // Start gates and deadline are seconds of the day: 43260 is 12:01, 44160 is 12:16 and
        // 61200 is 17:00.
        assertEquals(Arrays.asList(12 * 3600 + 60, 12 * 3600 + 16 * 60), task.timesStartOpen);
        assertEquals(17 * 3600, task.deadline);
        // the optimised route touches the cylinders: shorter than through the centres, by at most their diameters
        double centres = 0, diameters = 0;
        // From the second turnpoint on, adds the Geodesy.bearing value between each pair of
        // centres and twice the radius of the leg's target; the first turnpoint's radius is not
        // counted.
        for (int i = 1; i < task.turnpoints.size(); i++) {
            WaypointCircle from = (WaypointCircle) task.turnpoints.get(i - 1), to = (WaypointCircle) task.turnpoints.get(i);
            centres += Geodesy.bearing(from.waypoint.coord, to.waypoint.coord, 2);
            diameters += 2 * to.radius;
        }
        assertTrue(task.totalDistance + " of " + centres, task.totalDistance < centres && task.totalDistance > centres - diameters);

        // The JSON is taken before saving, so the final comparison covers every field that
        // buildJson writes.
        JsonObject loaded = task.buildJson(TaskVersion.TASK_VERSION_1);
        Start.taps("Share task", "Save to a file", "=again", app.getString(R.string.dlgSave));
        // task still refers to the same object, so the last check passes only if loading
        // again.xctsk refills this object rather than leaving it empty.
        task.turnpoints.clear();
        Start.taps("Load task", "Task file", "again.xctsk");
        assertEquals(loaded, task.buildJson(TaskVersion.TASK_VERSION_1));
    }

    @Test
    public void altitudeOverGoalOfTheActiveTaskIsWhatIsLeftAfterGlidingTheRestOfTheRoute() throws Exception {
        MainActivity main = replaying();
        loadTaskFile();
        // Steps the replay fix by fix from 0 to 60, so the position and GPS altitude read below
        // are those after fix 60.
        for (int i = 0; i <= 60; i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
        TaskCompetition task = TaskManager.competition;
        // at the glide ratio (no wind yet) through the centres of the turnpoints left, 15 m per turn, down to the goal
        SensorsLocation here = TrackService.getInfo().getLocation();
        double route = 0;
        LonLat from = here.coord;
        // Runs from the current position through the centres of the turnpoints from currentIndex
        // to the last, adding the Geodesy.bearing value of each leg.
        for (Object tp : task.turnpoints.subList(task.currentIndex, task.turnpoints.size())) {
            route += Geodesy.bearing(from, ((WaypointCircle) tp).center, 2);
            from = ((WaypointCircle) tp).center;
        }
        // Example: with three turnpoints left the turns take 15 × (3 − 1) = 30 m; subtracting the
        // last turnpoint's altitude makes the result a height above goal.
        double expected = here.altGps - route / AppConfig.glideRatio() - 15 * (task.turnpoints.size() - task.currentIndex - 1)
                - task.definition.getLastTurnpoint().waypoint.alt;
        // The widget is built from its WidgetType, found by class name, with the live TrackService
        // info and the flight screen's screen and activity.
        ValueWidget widget = (ValueWidget) WidgetType.findByClassName(WCompAltitudeOverGoal.class.getName()).createWidget(TrackService.getInfo(), main.screen, main);
        // The widget's text must parse as a plain number; 20 m either way is accepted.
        assertEquals(expected, Double.parseDouble(widget.getValue().value.text), 20);
    }

    @Test
    public void aStartGateAddedToATaskWithoutStartTimesBecomesItsStart() throws Exception {
        open();
        TaskManager.competition.timesStartOpen.clear();  // a fresh task, as on the app's first start
        Start.taps(app.getString(R.string.menu_navigation), "Competition");
        // the start type's drop-down is a popup window that the taps do not reach: "Time gates" chosen as the spinner hands it on
        ((Spinner) Start.top().findViewById(R.id.spinnerStartType)).setSelection(2);
        Start.run(Duration.ofMillis(300));
        Start.taps(app.getString(R.string.navCompAddTimeGate));
        // 600 s is 00:10, which the button shows as hours and minutes.
        assertEquals(Arrays.asList(600), TaskManager.competition.timesStartOpen);
        assertEquals("00:10", ((TextView) Start.top().findViewById(R.id.btnStartOpen)).getText().toString());
    }

    @Test
    public void startTimeChosenForATaskWithoutStartTimesBecomesItsStart() throws Exception {
        open();
        // a fresh task, as on the app's first start: no start times, in its definition neither
        TaskManager.competition.timesStartOpen.clear();
        TaskManager.competition.taskChanged();
        Start.taps(app.getString(R.string.menu_navigation), "Competition");
        // Clicking btnStartOpen opens the time picker; Start.run lets it show before
        // ShadowDialog.getLatestDialog() is read.
        Start.top().findViewById(R.id.btnStartOpen).performClick();
        Start.run(Duration.ofMillis(300));
        // the picker opens at 00:00; the wheels turned to 09:30 and OK tapped
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, picker.getSelectedSeconds());
        // Hour item 9 and minute item 30 give 9 × 3600 + 30 × 60 = 34200 s, shown as 09:30.
        picker.hourWheel.setCurrentItem(9);
        picker.minuteWheel.setCurrentItem(30);
        Start.taps(app.getString(R.string.dlgOk));
        assertEquals(Arrays.asList(9 * 3600 + 30 * 60), TaskManager.competition.timesStartOpen);
        assertEquals("09:30", ((TextView) Start.top().findViewById(R.id.btnStartOpen)).getText().toString());
    }

    @Test
    public void waypointFileImportedListsItsWaypointsAndAMalformedLineIsReported() throws Exception {
        open();
        File bad = new File(System.getProperty("java.io.tmpdir"), "bad" + System.nanoTime() + ".cup");
        List<String> lines = new ArrayList<>(Files.readAllLines(resource("waypoints.cup").toPath()));
        lines.set(2, lines.get(2).replace("4611.400N", "46x11.4N"));
        Files.write(bad.toPath(), lines, StandardCharsets.UTF_8);
        File good = resource("waypoints.cup");
        // Two picks for the two Import taps below: the good file is queued first, the bad one
        // second.
        Start.picks.add(good.getAbsolutePath());
        Start.picks.add(bad.getAbsolutePath());
        // the navigation screen's Waypoints action
        Start.taps(app.getString(R.string.menu_navigation), app.getString(R.string.navActionWaypoints), "Files",
                app.getString(R.string.wptActionImport), "OK", app.getString(R.string.wptActionImport), "OK");
        List<String> shown = new ArrayList<>();
        for (TextView view : texts()) shown.add(view.getText().toString());
        // The good file's three waypoints, the Launch, Tower and Landing checked below, give the
        // count.
        assertTrue(shown.toString(), shown.contains("3 waypoints"));
        // The expected text is wptFileError formatted with the file name, the line number and the
        // cause.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.wptFileError, bad.getName() + ", line 3: invalid coordinate 46x11.4N")));

        // switched on, its waypoints show on the waypoints tab
        Start.taps(good.getName(), "Waypoints");
        shown.clear();
        for (TextView view : texts()) shown.add(view.getText().toString());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Launch", "Tower", "Landing")));

        // copied to my waypoints twice, the second copy replaces the first
        Start.taps("Tower", app.getString(R.string.wptActionToInternal), app.getString(R.string.dlgYes));
        Start.taps("Tower", app.getString(R.string.wptActionToInternal), app.getString(R.string.dlgYes));
        // Counts entries by name: a second copy added beside the first would make it 2.
        int copies = 0;
        for (Object w : TrackService.getInfo().navigator.internalFile.internalWaypoints) {
            if (((Waypoint) w).name.equals("Tower")) copies++;
        }
        assertEquals(1, copies);
    }

    private static List<TextView> texts() {
        // Gathers the TextViews shown in the top activity's own window, depth first from its decor
        // view; Buttons and EditTexts extend TextView, so their texts count as well.
        List<TextView> found = new ArrayList<>();
        collect(Start.top().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(android.view.View view, List<TextView> found) {
        // A view not shown, itself or through an ancestor, is skipped with its whole subtree, so
        // hidden tabs add no texts.
        if (!view.isShown()) return;
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void waypointEnteredInDegreesMinutesSecondsIsStoredInDegrees() throws Exception {
        open();
        Start.taps(app.getString(R.string.menu_navigation), app.getString(R.string.navActionWaypoints), app.getString(R.string.wptActionAdd));
        WaypointEditActivity editor = (WaypointEditActivity) Start.top();
        ((EditText) editor.findViewById(R.id.name)).setText("SUMMIT");
        ((EditText) editor.findViewById(R.id.altitude)).setText("2060");
        // the format button turns from degrees through degrees and minutes to degrees, minutes and seconds
        Start.taps(app.getString(R.string.wptCoordsDeg), app.getString(R.string.wptCoordsDegMin));
        ((EditText) editor.findViewById(R.id.latDeg)).setText("46");
        ((EditText) editor.findViewById(R.id.latMin)).setText("13");
        ((EditText) editor.findViewById(R.id.latSec)).setText("30");
        ((EditText) editor.findViewById(R.id.lonDeg)).setText("13");
        ((EditText) editor.findViewById(R.id.lonMin)).setText("57");
        ((EditText) editor.findViewById(R.id.lonSec)).setText("18");
        Start.taps(app.getString(R.string.dlgSave));
        // The last entry named SUMMIT wins; if none was saved, stored stays null and the asserts
        // fail with a NullPointerException.
        Waypoint stored = null;
        for (Object w : TrackService.getInfo().navigator.internalFile.internalWaypoints) {
            if (((Waypoint) w).name.equals("SUMMIT")) stored = (Waypoint) w;
        }
        // 46 + 13/60 + 30/3600 = 46.225 and 13 + 57/60 + 18/3600 = 13.955, each to within 1e-6
        // degrees.
        assertEquals(46 + 13 / 60.0 + 30 / 3600.0, stored.coord.lat, 1e-6);
        assertEquals(13 + 57 / 60.0 + 18 / 3600.0, stored.coord.lon, 1e-6);

        // edited again, the hemisphere button turns it to the south
        Start.taps("SUMMIT", app.getString(R.string.wptActionEdit), app.getString(R.string.generalLetterNorth), app.getString(R.string.dlgSave));
        // Looked up again, since the edit may have stored a new Waypoint object.
        for (Object w : TrackService.getInfo().navigator.internalFile.internalWaypoints) {
            if (((Waypoint) w).name.equals("SUMMIT")) stored = (Waypoint) w;
        }
        // South gives a negative latitude: −46.225.
        assertEquals(-(46 + 13 / 60.0 + 30 / 3600.0), stored.coord.lat, 1e-6);
    }

    @Test
    public void taskSharedByCodeComesBackByThatCode() throws Exception {
        // A local TaskShareServer on a temporary folder; the port that start returns goes into the
        // share URL setting, so uploads and downloads reach it.
        TaskShareServer server = new TaskShareServer(Files.createTempDirectory("tasks"));
        AppConfig.taskShareUrlSetting.setValue("http://localhost:" + server.start(0) + "/");
        try {
            open();
            loadTaskFile();
            JsonObject shared = TaskManager.competition.buildJson(TaskVersion.TASK_VERSION_1);
            Start.taps("Share task", "Upload and get a code");
            // One second of Start.run lets the upload finish and its dialog show before the
            // message is read.
            Start.run(Duration.ofSeconds(1));
            String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
            // The code is everything after the message's last space, so it must be the message's
            // last word.
            String code = message.substring(message.lastIndexOf(' ') + 1);
            Start.taps("OK");
            // Emptying the task makes the final comparison depend on the download refilling it.
            TaskManager.competition.turnpoints.clear();
            Start.taps("Load task", "Task code", "=" + code, app.getString(R.string.dlgDownload));
            Start.run(Duration.ofSeconds(1));
            Start.taps(app.getString(R.string.dlgOk));
            assertEquals(shared, TaskManager.competition.buildJson(TaskVersion.TASK_VERSION_1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void activeTaskToAWaypointGivesItsDistanceAndBearingOnTheFlightScreen() throws Exception {
        MainActivity main = replaying();
        // the task to the church tower of the waypoint file, as the waypoint task's screen sets it
        Waypoint tower = new Waypoint(new LonLat(13 + 56.4 / 60, 46 + 11.4 / 60), "Tower", 5, "Church tower", null, 820, 0, 0, true);
        TaskManager.toWaypoint.setWaypoints(new ArrayList<>(List.of(tower)), null);
        // Making toWaypoint the active task is what points the flight-screen widgets at the tower.
        TaskManager.setActive(TaskManager.toWaypoint);
        for (int i = 0; i <= 60; i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
        // After the replay reaches fix 60, a second of Start.run lets the screen take in the new
        // position before it is read.
        Start.run(Duration.ofSeconds(1));
        LonLat here = TrackService.getInfo().getLocation().coord;
        double distance = Geodesy.bearing(here, tower.coord, 2);
        String name = null, shown = null;
        // Only the widgets of the current page are searched; if either type is missing there, name
        // or shown stays null and the asserts below fail.
        for (BaseWidget w : main.mainScreen.getPage().widgets) {
            if (w instanceof WNextTurnpoint) name = String.join(" ", ((WNextTurnpoint) w).getLayoutData().lines);
            if (w instanceof WNextTurnpointDistance) shown = ((ValueWidget) w).getValue().value.toString();
        }
        assertTrue(name, name.contains("Tower"));
        // the distance to the edge of the waypoint's circle
        assertEquals((distance - TaskManager.toWaypoint.target.nextWaypointRadius) / 1000, Double.parseDouble(shown.replaceAll("[^0-9.]", "")), 0.1);
        // Both values are brought into 0 to 360 by adding 360 and taking the remainder, so −30
        // becomes 330; 1 degree either way is accepted.
        double bearing = (Geodesy.distance(here, tower.coord, 2) + 360) % 360;
        assertEquals(bearing, (TaskManager.toWaypoint.target.course + 360) % 360, 1);
    }
}
