package org.sollerel.BelraRo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import belraro.dispatch.DispatchTask;
import org.sollerel.BelraRo.App;
import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.TrackServiceConnection;
import org.sollerel.BelraRo.activelook.DialogClickHandler;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.PagesChangedEvent;
import org.sollerel.BelraRo.config.SettingsActivity;
import org.sollerel.BelraRo.events.FlightEvent;
import org.sollerel.BelraRo.navig.DialogButtonListener;
import org.sollerel.BelraRo.live.LiveUiActivity;
import org.sollerel.BelraRo.navig.NavigationMenu;
import org.sollerel.BelraRo.tracklog.ChooseIGCFileActivity;
import org.sollerel.BelraRo.tracklog.TracklogDetailActivity;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.WidgetPage;

import app.widget.draw.GaugeRenderer;

/**
 * The flight screen: the pages of widgets of the saved layout (or the default layout), the event
 * banner and sounds, the menu, the brightness keys and widgets. It binds TrackService, which
 * owns the flight model the widgets show.
 */
public class MainActivity extends BaseActivity {
    /** The flight screen while it exists. */
    public static MainActivity instance;

    public static final float BRIGHTNESS_STEP = 0.1f;
    public static final float BRIGHTNESS_MIN = 0.01f;

    public MainScreen mainScreen;
    /** The proximity sensor as the key ProximityController.KEYCODE. */
    public ProximityController proximity;
    public ScreenMetrics screen;
    public GaugeRenderer theme;
    /** All pages of the layout (MainScreen shows those of the active navigation task). */
    public ArrayList<WidgetPage> pages = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The "landed" dialog, shown after a landing, cancelled by the next takeoff. */
    public Dialog landedDialog;
    /** The dialog on the screen (closed with the activity). */
    public Dialog currentDialog;
    /** A question waiting for the pilot's answer (closed with the activity). */
    public Dialog pendingPrompt;
    public SoundPool soundPool;
    /** Sounds of the event levels (AppConfig.eventSound). */
    public int soundLevel1, soundLevel2, soundLevel3, soundLevel4;
    /** The banner that shows the texts of the flight events. */
    public NotificationView eventDisplay;
    /** The application context in the language of the settings (texts sent to the glasses). */
    public Context localeContext;
    public FrameLayout root;

    /** Whether the flight screen is up. */
    public static boolean launched() {
        return instance != null;
    }

    /** Brightness of the flight screen: the app's own setting when overridden, else the system's. */
    public static BrightnessInfo getBrightness() {
        final MainActivity a = instance;
        if (a == null)
            return null;
        // A negative window brightness means the window follows the system. Values from 0 to 1 are
        // the window's own setting.
        final float own = a.getWindow().getAttributes().screenBrightness;
        if (own >= 0)
            return new BrightnessInfo(own, true, false);
        try {
            // The system value runs from 0 to 255, so 128 gives about 0.50. If it cannot be read,
            // 0.5 is reported with the third flag set.
            final int sys = Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return new BrightnessInfo(sys / 255.0f, false, false);
        } catch (Settings.SettingNotFoundException e) {
            return new BrightnessInfo(0.5f, false, true);
        }
    }

    /** Raises or lowers the brightness setting by one step; false when it cannot change. */
    public static boolean stepBrightness(boolean up) {
        final BrightnessInfo b = getBrightness();
        if (b == null)
            return false;
        // The value is clamped to 0.01..1. For example, 0.05 down gives 0.01, and 0.95 up gives
        // 1.0, not 1.05.
        float v = b.brightness + (up ? BRIGHTNESS_STEP : -BRIGHTNESS_STEP);
        v = Math.max(BRIGHTNESS_MIN, Math.min(1.0f, v));
        // Returns false only when the window already has its own value at the limit. When the
        // window follows the system, the value is stored even if unchanged, because storing it
        // gives the window its own value.
        if (b.overridden && v == b.brightness)
            return false;
        AppConfig.brightness.setValue(v);
        return true;
    }

    /** Applies the brightness setting to the flight screen's window. */
    public static void applyBrightness() {
        final MainActivity a = instance;
        if (a == null)
            return;
        // Window attributes are changed on the UI thread, whatever thread calls this.
        a.runOnUiThread(() -> {
            WindowManager.LayoutParams lp = a.getWindow().getAttributes();
            lp.screenBrightness = AppConfig.brightness.getValue();
            a.getWindow().setAttributes(lp);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the static helpers see this screen while the rest of onCreate runs.
        instance = this;
        // the flight screen's task: ui.DyingActivity, started in another task, brings this screen back
        App.launchCount = getTaskId();
        localeContext = BaseActivity.wrapContext(getApplicationContext(), false);
        AppConfig.applyDefaultOrientation(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.hide();

        startTrackService();

        screen = new ScreenMetrics(this, false);
        theme = AppConfig.themeFor(null, screen);
        root = new FrameLayout(this);
        mainScreen = new MainScreen(this, screen);
        root.addView(mainScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        eventDisplay = new NotificationView(this, theme);
        root.addView(eventDisplay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(ScreenMetrics.CELL_MM * 3 * screen.sizeScale))));
        setContentView(root);
        // Needs screen, theme and mainScreen from above. loadPages passes the current theme to
        // themeFor.
        loadPages();
        loadSounds();
        // Registered last, so a flight event never arrives before the sound pool exists.
        EventBus.getDefault().register(this);
    }

    /** Starts TrackService (the flight model and the sensors) and makes it a foreground service. */
    public final void startTrackService() {
        try {
            final Context app = getApplicationContext();
            final Intent service = new Intent(app, TrackService.class);
            // Bound through the application context, so the binding does not belong to this
            // activity. A failure is only logged, and the screen runs without the service.
            app.bindService(service, new TrackServiceConnection(app, service), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.logErrorWithException("Cannot start TrackService", e);
        }
    }

    /** Loads the pages of the saved layout, else the default layout, and shows them. */
    public final void loadPages() {
        pages = AppConfig.loadPagesOrDefault(this, screen);
        theme = AppConfig.themeFor(theme, screen);
        // Every page gets the theme, not only the one shown.
        for (WidgetPage page : pages)
            for (BaseWidget w : page.widgets)
                w.applyTheme(theme);
        mainScreen.setPages(pages);
    }

    public final void loadSounds() {
        // At most 3 event sounds play at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // SoundPool loads asynchronously. The ids are valid at once, but a sound played before its
        // load ends may stay silent.
        soundLevel1 = soundPool.load(this, R.raw.event_quiet, 1);
        soundLevel2 = soundPool.load(this, R.raw.event, 1);
        soundLevel3 = soundPool.load(this, R.raw.event_warning, 1);
        soundLevel4 = soundPool.load(this, R.raw.event_alarm, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another instance may have taken the static field, so the resumed screen takes it back.
        instance = this;
        AppConfig.applyDefaultOrientation(this);
        // the page set or the page editor saved another layout, or another navigation task shows other pages
        if (EventBus.getDefault().removeStickyEvent(PagesChangedEvent.class) != null)
            loadPages();
        else if (mainScreen.shownTaskBit != MainScreen.activeTaskBit())
            mainScreen.setPages(pages);
        // Read again because the setting may have changed while the screen was paused.
        mainScreen.refreshPeriod = MainScreen.readRefreshPeriod();
        mainScreen.start();
        // the proximity sensor works as a key when a key setting is bound to it
        if (ProximityController.isBound()) {
            if (proximity == null)
                proximity = new ProximityController(this, () -> onKeyDown(ProximityController.KEYCODE, null));
            proximity.start();
        }
    }

    @Override
    public void onPause() {
        if (proximity != null)
            proximity.stop();
        mainScreen.stop();
        // A menu or widget mode does not outlive the pause.
        mainScreen.setState(InteractionMode.RENDER);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dialogs still showing are dismissed, because their windows belong to this activity.
        for (Dialog d : new Dialog[]{landedDialog, currentDialog, pendingPrompt})
            if (d != null && d.isShowing())
                d.dismiss();
        landedDialog = currentDialog = pendingPrompt = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // The widgets of all pages are stopped, not only those of the shown page.
        for (WidgetPage page : pages)
            for (BaseWidget w : page.widgets)
                w.onStop();
        // Only cleared if it still refers to this screen, so a newer instance keeps the field.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /** A flight event: its sound and text are given out on the UI thread (DispatchTask kind 25). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightEvent(FlightEvent event) {
        // After onDestroy the pool is gone and events are dropped.
        if (soundPool == null)
            return;
        DispatchTask task = new DispatchTask(25, this);
        task.arg = event;
        // Posted, so the event is handled after this bus callback returns.
        handler.post(task);
    }

    /** A widget changed its settings on the flight screen (web view zoom): the layout is saved. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavePage(SavePageEvent event) {
        AppConfig.savePages(this, screen, pages, true);
        // This screen already shows the saved pages. Removing the sticky event keeps onResume from
        // reloading them.
        EventBus.getDefault().removeStickyEvent(PagesChangedEvent.class);
    }

    /** A widget ends its interactive mode. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitPanMode(ExitPanModeEvent event) {
        if (mainScreen.state == InteractionMode.WIDGET)
            mainScreen.setState(InteractionMode.RENDER);
    }

    /** The page container got its size: the parts of the display the system bars take are remembered. */
    public final void onPageSizeChanged(int w, int h) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Only recorded outside fullscreen, and only when the container fits the display. For
        // example, a 1080x2340 display and a 1080x2200 container give X 0 and Y 140.
        if (!AppConfig.fullscreen.getValue() && dm.widthPixels >= w && dm.heightPixels >= h) {
            AppConfig.screenOccupationX.setValue(dm.widthPixels - w);
            AppConfig.screenOccupationY.setValue(dm.heightPixels - h);
        }
    }

    /** The menu state shows the action bar with the menu; the other states hide it. */
    public final void onScreenStateChanged(InteractionMode old, InteractionMode mode) {
        ActionBar ab = getSupportActionBar();
        if (mode == InteractionMode.MENU) {
            if (ab != null)
                ab.show();
            else
                openOptionsMenu();
        } else if (old == InteractionMode.MENU) {
            if (ab != null)
                ab.hide();
            closeOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids match the cases of onOptionsItemSelected. Exit (4) is added last and is
        // never an action button.
        menu.add(0, 1, 0, R.string.menu_preferences).setIcon(R.drawable.menu_preferences)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 2, 0, R.string.menu_navigation).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 3, 0, R.string.menu_tracklogs).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 5, 0, R.string.liveMainTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 4, 0, R.string.mainMenuExit).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any choice leaves the menu state first.
        mainScreen.setState(InteractionMode.RENDER);
        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case 2:
                startActivity(new Intent(this, NavigationMenu.class));
                return true;
            case 3:
                // a file of the list opens its detail
                startActivity(new Intent(this, ChooseIGCFileActivity.class).putExtra("activity", TracklogDetailActivity.class.getName()));
                return true;
            case 5:
                startActivity(new Intent(this, LiveUiActivity.class));
                return true;
            case 4:
                confirmExit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Asks whether to end the program (tracking stops). */
    public final void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mainExitTitle);
        builder.setMessage(R.string.mainExitMessage);
        builder.setPositiveButton(R.string.dlgYes, new DialogClickHandler(12, this));
        builder.setNegativeButton(R.string.dlgNo, new DialogButtonListener(4));
        // Kept in currentDialog so onDestroy can dismiss it.
        currentDialog = builder.create();
        currentDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The first Back leaves a mode. Only a Back in RENDER asks about exit.
        if (mainScreen.state != InteractionMode.RENDER) {
            mainScreen.setState(InteractionMode.RENDER);
            return;
        }
        confirmExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The bindings are checked in this order, so a key bound to two actions does only the
        // first.
        if (keyCode == AppConfig.keyNextPage.getValue()) {
            mainScreen.nextPage();
            return true;
        }
        if (keyCode == AppConfig.keyPreviousPage.getValue()) {
            mainScreen.previousPage();
            return true;
        }
        if (keyCode == AppConfig.keyMenu.getValue()) {
            mainScreen.setState(mainScreen.state == InteractionMode.MENU ? InteractionMode.RENDER : InteractionMode.MENU);
            return true;
        }
        if (keyCode == AppConfig.keyBrightnessInc.getValue() || keyCode == AppConfig.keyBrightnessDec.getValue()) {
            // The key is consumed even when the brightness is already at a limit.
            if (stepBrightness(keyCode == AppConfig.keyBrightnessInc.getValue()))
                applyBrightness();
            return true;
        }
        if (keyCode == AppConfig.keyEnterPan.getValue()) {
            if (mainScreen.state == InteractionMode.WIDGET)
                mainScreen.setState(InteractionMode.RENDER);
            else if (mainScreen.getPage() != null)
                mainScreen.enterWidgetMode(mainScreen.getPage().findLargestTouchable());
            return true;
        }
        // other keys (zoom, map pan, waypoints) go to the widgets of the page
        BaseWidget touched = mainScreen.touchedWidget;
        if (touched != null && touched.onKeyDown(keyCode)) {
            // A key taken by the touched widget restarts the widget timeout.
            mainScreen.widgetShownAt = android.os.SystemClock.uptimeMillis();
            return true;
        }
        WidgetPage page = mainScreen.getPage();
        if (page != null)
            for (BaseWidget w : page.widgets)
                if (w.onKeyDown(keyCode))
                    return true;
        return super.onKeyDown(keyCode, event);
    }
}
