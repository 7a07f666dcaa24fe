/*
 * Drives the settings pages from the flight screen under Robolectric and checks that each choice
 * lands in AppConfig and changes what the program then does. The tests share the static
 * TrackService.instance, the AppConfig values and the Start helpers. The replay tests therefore
 * wait for the service and its IGC replay before feeding fixes, and every test stops tracking
 * afterwards.
 */
package org.sollerel.BelraRo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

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
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.ValueWidget;
import org.sollerel.BelraRo.widget.WidgetPage;
import org.sollerel.BelraRo.widget.w.WAltitude;

import gliders.GliderServer;

/** The settings, reached from the flight screen's menu, store what the program then does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Start.HostContext.class, Start.HostAudio.class})
public class SettingsTest {
    private Application app;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
    }

    @After
    public void stopTracking() {
        // The tracking service is held in a static field, so a run started by one test is stopped
        // here or it would still be running when the next test starts.
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    // Opens the flight screen and lets the host run for half a second before taking the top
    // activity; the cast fails if anything else is on top.
    private MainActivity flightScreen() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        Start.run(Duration.ofMillis(500));
        return (MainActivity) Start.top();
    }

    // Reads the first altitude widget on the current page and returns its value text, such as
    // "1592 m"; it returns null when the page has none, which makes the caller's assertEquals
    // fail.
    private static String altitudeShown(MainActivity main) {
        for (BaseWidget w : main.mainScreen.getPage().widgets) {
            if (w instanceof WAltitude) return ((ValueWidget) w).getValue().value.toString();
        }
        return null;
    }

    @Test
    public void altitudeUnitChosenOnTheUnitsPageFormatsTheFlightScreen() throws Exception {
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        MainActivity main = flightScreen();
        // Waits up to 5 s because replayTo below dereferences igcReplay, which exists only once
        // the service has started the replay.
        Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, Duration.ofSeconds(5));
        // Replays fixes 0 through 110 in order, leaving the widget on fix 110, shown in the
        // default metres.
        for (int i = 0; i <= 110; i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
        assertEquals("1592 m", altitudeShown(main));

        Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageUnits), "Altitude", "ft");
        assertEquals(app.getString(R.string.prefPageUnits), Start.top().getTitle().toString());
        // the back key shows the root page again, with its title
        Start.taps("#back");
        assertEquals(app.getString(R.string.prefSettingsTitle), Start.top().getTitle().toString());
        Start.taps("#back");
        assertEquals(main, Start.top());
        // One more fix after the unit change makes the widget format again, now in feet.
        ReplayChainTest.replayTo(TrackService.instance.igcReplay, 111);
        String shown = altitudeShown(main);
        assertTrue(shown, shown.endsWith(" ft"));
        // Fix 111 is expected at 1594 m, and 1594 / 0.3048 is about 5229.7 ft, so any whole number
        // from 5220 to 5239 passes.
        assertEquals(1594 / 0.3048, Integer.parseInt(shown.replace(" ft", "")), 10);
    }

    @Test
    public void configExportedThenImportedRestoresThePagesAndSettings() throws Exception {
        MainActivity main = flightScreen();
        ArrayList<WidgetPage> pages = AppConfig.loadPagesOrDefault(main, main.screen);
        int count = pages.size();
        // Sets a distinct glide ratio before export so that the later change to 11 shows whether
        // the import restored it.
        AppConfig.goalGlideRatio.setValue(7.5f);
        Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageShareconfig), app.getString(R.string.prefExportConfig));
        Start.run(Duration.ofSeconds(1));
        File[] exported = AppConfig.getDirectory("Config").listFiles();
        // Exactly one file is expected, so the Config directory must hold nothing else from
        // earlier runs.
        assertEquals(1, exported.length);

        // afterwards: a page less and another glide ratio
        AppConfig.savePages(main, main.screen, new ArrayList<>(pages.subList(0, count - 1)), true);
        AppConfig.goalGlideRatio.setValue(11f);

        // Queues the exported file's path in Start.picks ahead of the import taps that ask for a
        // file.
        Start.picks.add(exported[0].getAbsolutePath());
        Start.taps(app.getString(R.string.prefImportConfig), "Overwrite everything", "Import", app.getString(R.string.dlgYes));
        Start.run(Duration.ofSeconds(1));
        while (Start.top() != main) Start.taps("#back");
        assertEquals(7.5f, AppConfig.goalGlideRatio.getValue(), 0.001);
        assertEquals(count, main.mainScreen.widgetPages.size());
    }

    @Test
    public void gliderChosenFromTheServedListIsStoredWithItsPolar() throws Exception {
        File list = File.createTempFile("gliders", ".txt");
        Files.write(list.toPath(), Arrays.asList("Skyfox;Mistral 7;B;2023", "Skyfox;Eolo 3;C;2024", "Alpina;Ridge;A;2022"),
                StandardCharsets.UTF_8);
        GliderServer server = new GliderServer(list.toPath());
        // The server's start(0) returns the port that the list URL points at.
        AppConfig.gliderListUrlSetting.setValue("http://localhost:" + server.start(0) + "/");
        try {
            flightScreen();
            Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageGlider), "Refresh glider list");
            Start.run(Duration.ofSeconds(1));
            Start.taps("Producer", "Skyfox", "Model", "Eolo 3", "Trim speed", "=40", "OK", "Glide ratio to goal", "=8.5", "OK");
        } finally {
            server.stop();
        }
        assertEquals("Skyfox Eolo 3", AppConfig.gliderName.getValue());
        assertEquals(40f, AppConfig.trimSpeed.getValue(), 0.001);
        assertEquals(8.5f, AppConfig.goalGlideRatio.getValue(), 0.001);
        // the flight model's speed ratio divides by the trim speed in m/s
        assertEquals(40 / 3.6f, AppConfig.getTrimSpeed(), 0.001);
        assertTrue(AppConfig.gliderListLastModified.getValue().length() > 0);
    }

    @Test
    public void keyBoundOnTheKeyBindingsPageMovesTheFlightScreenToTheNextPage() throws Exception {
        MainActivity main = flightScreen();
        Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageKeybindings), "Next page");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        long now = android.os.SystemClock.uptimeMillis();
        // A volume-up press and release, sent to the binding dialog 50 ms apart, is the key it
        // records for Next page.
        dialog.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP, 0));
        dialog.dispatchKeyEvent(new android.view.KeyEvent(now, now + 50, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_UP, 0));
        Start.run(Duration.ofMillis(300));
        Start.taps("#back", "#back");
        assertEquals(main, Start.top());
        // Still on the first page after leaving the settings, so the change to page 1 below comes
        // from the key alone.
        assertEquals(0, main.mainScreen.currentPage);
        now = android.os.SystemClock.uptimeMillis();
        // Only the key-down reaches the flight screen here, and half a second later the page has
        // moved.
        main.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP, 0));
        Start.run(Duration.ofMillis(500));
        assertEquals(1, main.mainScreen.currentPage);
    }

    @Test
    public void toneEditorKeepsTheCustomProfileBehindTheProLicenceAndTheVarioItsTones() throws Exception {
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
        AppConfig.varioSoundEnabled.setValue(true);
        MainActivity main = flightScreen();
        Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, Duration.ofSeconds(5));
        Start.taps(app.getString(R.string.menu_preferences), app.getString(R.string.prefPageVarioTone), app.getString(R.string.customSoundMenu));
        SoundCustomizationActivity editor = (SoundCustomizationActivity) Start.top();
        // no licence: the custom profile stays off (its menu item is disabled), so do the profile's sliders
        Start.taps(app.getString(R.string.prefSensorsAcousticVarioCustomProfileEnabled) + " PRO");
        assertEquals(false, AppConfig.customSoundEnabled.getValue());
        assertEquals(false, editor.scbind.radioFreq.isEnabled());
        Start.taps("#back", "#back");
        assertEquals(main, Start.top());
        // in the climb the vario plays its own tones: 660 Hz plus 660 Hz per 8 m/s
        for (int i = 0; i <= 110; i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
        // At the 2 m/s climb reached by fix 110 this gives 660 + 165 = 825 Hz, and the heard tone
        // may be off by up to 30 Hz.
        assertEquals(660 + 2.0 / 8 * 660, ReplayChainTest.toneHeard(), 30);
    }
}
