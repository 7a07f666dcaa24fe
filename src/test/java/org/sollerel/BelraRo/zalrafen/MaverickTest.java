/*
 * Robolectric tests for the EVS glasses features. The first test reaches the calibration screen
 * from the settings and drags one of its handles with touch events. The second feeds notifications
 * to the SDK's listener service and counts what reaches a session. The third drives the firmware
 * update activity with the SDK's broadcasts. `NotificationsContext.instance` is static and is set
 * by one test, so `@After` clears it.
 */
package org.sollerel.BelraRo.zalrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalrafen.evskit.android.Evs;
import com.zalrafen.evskit.android.internal.notifications.EvsAndroidNotificationListenerService;
import com.zalrafen.evskit.android.internal.notifications.NotificationsContext;
import com.zalrafen.evskit.android.internal.ui.EvsOtaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.SettingsActivity;
import org.sollerel.BelraRo.ui.MainActivity;

/** Maverick (EVS) glasses: the calibration from the Maverick page, the notifications forwarded, the firmware update screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class MaverickTest {
    /**
     * Set before each test by `device()`.
     */
    private Application app;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
    }

    @After
    public void noSession() {
        // Without this, the session object set in the notification test would stay in place for
        // the tests that follow.
        NotificationsContext.instance = null;
    }

    /**
     * Depth-first search that returns the root itself when it matches, and otherwise the first
     * match among the children in order; it returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The Maverick page's Calibrate entry, handed to the settings screen as its tap does (the entry waits for connected glasses). */
    private CalibrationPolygon calibrate() throws Exception {
        // Assumes the settings screen is on top and shows the Maverick page as its first fragment.
        SettingsActivity settings = (SettingsActivity) Start.top();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        Preference entry = page.findPreference("_maverick.calibrate");
        assertFalse(entry.isEnabled());  // the stand-in finds no glasses
        // The entry is disabled, so a tap would do nothing; this calls the same handler a tap
        // would reach.
        settings.onPreferenceStartFragment(page, entry);
        Start.run(java.time.Duration.ofMillis(500));
        return find(settings.getWindow().getDecorView(), CalibrationPolygon.class);
    }

    /**
     * Coordinates are in the view's own space, and the event goes straight to the view rather than
     * through the activity.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void draggedCalibrationIsStoredAndReadBack() throws Exception {
        Start.open(new Intent(app, MainActivity.class));
        Start.taps(app.getString(R.string.menu_preferences), "Maverick glasses");
        CalibrationPolygon polygon = calibrate();
        assertTrue(Evs.instance().screens().getCurrentScreen() instanceof ScreenPolygon);  // shown on the glasses meanwhile
        // the left edge's handle dragged right by 40 pixels of the glasses' display
        float coef = Math.min(polygon.getWidth() / polygon.getDesignWidth(), polygon.getHeight() / polygon.getDesignHeight());
        float y = 200 * coef;
        // x = 1 puts the touch on the left edge, where the handle is.
        touch(polygon, MotionEvent.ACTION_DOWN, 1, y);
        touch(polygon, MotionEvent.ACTION_MOVE, 1 + 40 * coef, y);
        touch(polygon, MotionEvent.ACTION_UP, 1 + 40 * coef, y);
        Start.taps("#back");
        // Leaving the calibration screen clears the screen on the glasses.
        assertNull(Evs.instance().screens().getCurrentScreen());
        DisplayCalibration stored = AppConfig.calibrationSetting.read();  // from the settings file
        // The first value, 40, is the 40 design pixels of the drag.
        assertEquals(new DisplayCalibration(40f, 0f, 600f, 400f, 320f), stored);
        // Opening the calibration again must show the stored values.
        assertEquals(stored, calibrate().getCalibration());
    }

    @Test
    public void postedNotificationIsForwardedToTheGlassesSession() throws Exception {
        // the SDK's notification context of a glasses session (the stand-in opens none)
        NotificationsContext.instance = new NotificationsContext();
        // Any non-null object serves as the session.
        NotificationsContext.instance.session = new Object();
        EvsAndroidNotificationListenerService service = Robolectric.setupService(EvsAndroidNotificationListenerService.class);
        Notification message = new Notification.Builder(app, "chat").setContentTitle("Anna").setContentText("thermal at the ridge").build();
        Notification ongoing = new Notification.Builder(app, "chat").setContentTitle("Music").setOngoing(true).build();
        service.onNotificationPosted(posted(1, message));
        service.onNotificationPosted(posted(1, message));  // the same one again
        service.onNotificationPosted(posted(2, ongoing));
        // Of the three posts, only the first reaches the dispatcher: the repeat and the ongoing
        // one are not forwarded.
        assertEquals(1, NotificationsContext.instance.dispatcher.getDispatched().size());
        assertEquals(9, NotificationsContext.instance.dispatcher.getDispatched().get(0).kind);
        // The service keeps only the one notification it forwarded.
        assertEquals(1, service.getNotifications().size());
    }

    private StatusBarNotification posted(int id, Notification notification) {
        // A notification from another package, with uid 10001 and the current time as its post
        // time.
        return new StatusBarNotification("org.example.chat", "org.example.chat", id, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void ota(String action, String key, int value) {
        // The broadcast uses the SDK's update action, and idling the main looper lets the
        // receivers run before the asserts.
        app.sendBroadcast(new Intent("com.zalrafen.epsilon.sdk.intent.ota").putExtra("action", action).putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateScreenFollowsTheFilesOfTheUpdate() throws Exception {
        // the SDK starts the update screen as the upload of an update of two files begins
        Activity screen = Start.open(new Intent(app, EvsOtaActivity.class).putExtra("action", "onOtaStarted").putExtra("filesCount", 2));
        assertEquals(app.getString(R.string.updating_glasses), text(screen, R.id.txtEvsOtaTitle));
        ota("onOtaProgress", "progress", 40);
        // The asserted values match an average over both files: 40 on the first of 2 files gives
        // 40 / 2 = 20%.
        assertEquals("20%", text(screen, R.id.txtEvsOtaProgress));
        ota("onOtaProgress", "progress", 100);
        ota("onOtaProgress", "progress", 30);  // the second file
        // With the first file at 100 and the second at 30, (100 + 30) / 2 = 65%.
        assertEquals("65%", text(screen, R.id.txtEvsOtaProgress));
        ota("onOtaInstallCompleted", "version", 0);
        assertEquals(app.getString(R.string.update_completed), text(screen, R.id.txtEvsOtaTitle));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtEvsOtaSecondaryAction).getVisibility());
        // The secondary action shown after completion closes the update screen.
        screen.findViewById(R.id.txtEvsOtaSecondaryAction).performClick();
        assertTrue(screen.isFinishing());
    }
}
