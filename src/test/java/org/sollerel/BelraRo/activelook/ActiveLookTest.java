/*
 * Drives the ActiveLook settings from the flight screen's menu while an IGC replay of the example
 * flight feeds TrackService. One test chooses the simulation device, steps the replay and checks
 * that the glasses' bitmap gets drawn in both its status area and its area below. The other checks
 * which entries the settings page offers without a Pro licence. Any running tracking is stopped
 * after each test, so the next test does not start with a service that is already running.
 */
package org.sollerel.BelraRo.activelook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import java.time.Duration;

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
import org.sollerel.BelraRo.ui.MainActivity;

/** ActiveLook glasses from the settings root: the device chosen, and the glasses' drawing in flight. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class ActiveLookTest {
    private Application app;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
        AppConfig.testingGpsSource.setValue(AltSource.IGC);
        AppConfig.igcReplayFilename.setValue(ReplayChainTest.flight().getAbsolutePath());
    }

    @After
    public void stopTracking() {
        // TrackService.instance is static, so a service left running would be found by the next
        // test.
        if (TrackService.instance != null) TrackService.instance.stopTracking();
    }

    /** The flight screen, then settings, ActiveLook. */
    private void activeLookPage() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        // The taps start only once both the service and its replay exist, because the debug test
        // then drives that replay directly.
        Start.runUntil(() -> TrackService.instance != null && TrackService.instance.igcReplay != null, Duration.ofSeconds(5));
        // The taps run in order: the preferences menu entry, then the entry titled ActiveLook
        // glasses.
        Start.taps(app.getString(R.string.menu_preferences), "ActiveLook glasses");
    }

    /** Pixels of the rows from y0 to y1 that are not the background. */
    private static int drawn(Bitmap b, int y0, int y1) {
        int n = 0;
        // A pixel counts when any red, green or blue bit is set; the mask drops alpha, so
        // 0xff000000 masks to 0 and counts as background, while 0xff010000 masks to 0x010000 and
        // counts as drawn.
        for (int y = y0; y < y1; y++) for (int x = 0; x < b.getWidth(); x++) if ((b.getPixel(x, y) & 0xffffff) != 0) n++;
        return n;
    }

    @Test
    public void debugDeviceDrawsTheStatusLineAndTheVarioOfTheReplayedFlight() throws Exception {
        AppConfig.glassDebugDevice.setValue(true);
        activeLookPage();
        // Choosing the simulation entry must store the address string debug, which the next line
        // checks.
        Start.taps("Device", "BelraRo simulation");
        assertEquals("debug", AppConfig.activelookAddress.getValue());
        while (!(Start.top() instanceof MainActivity)) Start.taps("#back");
        // The replay is stepped through indexes 0 to 110 in order, 111 calls in all.
        for (int i = 0; i <= 110; i++) ReplayChainTest.replayTo(TrackService.instance.igcReplay, i);
        GlassManager glasses = TrackService.getInfo().glassManager;
        // Polls in 200 ms steps for at most five seconds of wall-clock time; on timeout the loop
        // simply ends and the bitmap is read as it stands.
        for (long end = System.currentTimeMillis() + 5000; glasses.getBitmap() == null && System.currentTimeMillis() < end; ) {
            Start.run(Duration.ofMillis(200));
        }
        // Two more seconds of run time let later frames draw the replayed values before the bitmap
        // is sampled.
        Start.run(Duration.ofSeconds(2));
        Bitmap bitmap = glasses.getBitmap();
        // the default page: the status line over the top two ninths, the vario gauge and column below
        int statusLine = bitmap.getHeight() * 2 / 9;
        assertTrue(drawn(bitmap, 0, statusLine) > 50);
        assertTrue(drawn(bitmap, statusLine, bitmap.getHeight()) > 200);
    }

    @Test
    public void designerStaysRefusedWithoutTheLicence() throws Exception {
        // The address is stored before the page opens, so the device entry already has glasses
        // chosen.
        AppConfig.activelookAddress.setValue("debug");
        activeLookPage();
        // the device entry shows the glasses; the designer is a Pro feature: without the licence it is not offered
        assertFalse(AppConfig.isPro());
        androidx.preference.PreferenceFragmentCompat page = (androidx.preference.PreferenceFragmentCompat)
                ((androidx.fragment.app.FragmentActivity) Start.top()).getSupportFragmentManager().getFragments().get(0);
        // Preferences are looked up by key on the first fragment of the activity on top, which the
        // cast assumes to be the settings page.
        assertFalse(page.findPreference("_activelook.designer").isVisible());
        assertTrue(page.findPreference("_activelook.reset").isVisible());
    }
}
