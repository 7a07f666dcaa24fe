/*
 * Runs the app's start under Robolectric: StartupActivity's checks end by starting MainActivity,
 * which brings up TrackService, and a stop intent ends the service again. Before each test,
 * Start's static service and activity lists are emptied, the device is prepared and both prompt
 * settings are switched off, so every test begins from the same stored state. The tests that need
 * the startup checks to pass call prepareDevice again with the first argument true. The
 * rights-dialog test keeps the device as the @Before method left it.
 */
package org.sollerel.BelraRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.SettingsActivity;
import org.sollerel.BelraRo.startup.StartupActivity;
import org.sollerel.BelraRo.ui.MainActivity;

/** Program start: StartupActivity's checks, MainActivity with TrackService, the stop action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.HostContext.class)
public class StartupTest {
    /**
     * The Robolectric application of the current test, fetched again before each test.
     */
    private Application app;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Start keeps these lists in static fields, which would otherwise carry entries from the
        // test before into this one.
        Start.services.clear();
        Start.stack.clear();
        Start.prepareDevice(app, false, true);
        // Both prompt settings are stored before any activity is built, so the screens read them
        // from their first start.
        AppConfig.firstStart.setValue(false);
        AppConfig.showLivetrackPrompt.setValue(false);
    }

    @Test
    public void startupOpensMainActivityWhichRunsTrackServiceOnTheFirstPage() throws Exception {
        Start.prepareDevice(app, true, true);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // the startup checks hop between the main thread and background threads
        Start.runUntil(() -> shadowOf(startup).peekNextStartedActivity() != null, Duration.ofSeconds(30));
        // peekNextStartedActivity only looks at the queued intent; getNextStartedActivity takes it
        // off the queue, and that same intent then builds MainActivity with whatever extras the
        // startup put into it.
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // StartupActivity finishes itself once it hands over to MainActivity.
        assertTrue(startup.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Two seconds of main-looper time let the work MainActivity posted during setup run before
        // the service is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(TrackService.instance);
        assertTrue(TrackService.instance.isActive);
        // Page 0 is the first page of the flight screen, and it must carry at least one widget.
        assertEquals(0, main.mainScreen.currentPage);
        assertTrue(main.mainScreen.getPage().widgets.length > 0);
    }

    @Test
    public void settingsOpenFromTheFlightScreensMenuWithTheirPagesListed() throws Exception {
        Start.prepareDevice(app, true, true);
        Start.open(new Intent(app, MainActivity.class));
        Start.tap(app.getString(R.string.menu_preferences));
        // One second of looper time lets the activity start from the tap finish before the top of
        // the stack is read.
        Start.run(Duration.ofSeconds(1));
        // the manifest's activity, with the root page in its RecyclerView
        assertEquals(SettingsActivity.class, Start.top().getClass());
        androidx.recyclerview.widget.RecyclerView list = Start.top().findViewById(androidx.preference.R.id.recycler_view);
        assertTrue(list.getChildCount() > 5);
        // The Units page is opened by tapping its title, and the same string must then be the
        // title of the activity on top.
        Start.tap(app.getString(R.string.prefPageUnits));
        Start.run(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.prefPageUnits), Start.top().getTitle().toString());
    }

    @Test
    public void refusedLocationPermissionShowsTheRightsDialog() throws Exception {
        // The device stays as the @Before method prepared it, and the dialog the checks show is
        // awaited for up to three seconds.
        Robolectric.buildActivity(StartupActivity.class).setup();
        Start.runUntil(() -> ShadowDialog.getLatestDialog() != null, Duration.ofSeconds(3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is matched by its message text, read from the platform's message view inside
        // the AlertDialog.
        assertEquals(app.getString(R.string.startupRights),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void stopTrackingStopsTheService() {
        // The permission is granted directly on the shadow application, because this test builds
        // TrackService on its own without StartupActivity's checks.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // startCommand(0, 1) delivers a start without an action; the stop below uses start id 2,
        // as each command gets its own id.
        ServiceController<TrackService> controller = Robolectric.buildService(TrackService.class).create()
                .startCommand(0, 1);
        TrackService service = controller.get();
        assertTrue(service.isActive);
        // The same service receives a second command carrying ACTION_STOP, and it must both clear
        // isActive and stop itself, which the shadow records.
        controller.withIntent(new Intent(TrackService.ACTION_STOP)).startCommand(0, 2);
        assertFalse(service.isActive);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
