/*
 * Hosts the full-screen editor for one widget page. onCreate locks the current orientation, builds
 * the touch menu and loads all pages. It then shows the page whose pageIndex matches the "idx"
 * intent extra in a PageEditView. Menu presses arrive in onIndexSelected, keyed by the button's
 * string id. They start the widget chooser, open the settings fragment, or reorder or remove
 * entries in the page's widgets array while keeping view.selectedIndex on the same widget. setMode
 * keeps the enabled menu buttons in step with the edit state, and onPause/onResume stop and
 * restart the refresh task on the shared handler.
 */
package org.sollerel.BelraRo.ui.pageedit;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Iterator;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.DeviceWorker;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.OrientationSetting;
import org.sollerel.BelraRo.config.ScreenOrientation;
import org.sollerel.BelraRo.ui.ChooseWidgetActivity;
import org.sollerel.BelraRo.ui.IndexSelectionListener;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.ui.SettingButton;
import org.sollerel.BelraRo.ui.TouchArea;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.WidgetPage;
import org.sollerel.BelraRo.widget.WidgetType;

import app.pageedit.EditState;
import app.pageedit.PageEditRedrawTask;
import app.pageedit.PageEditView;
import app.pageedit.TouchMenu;
import app.pageedit.WidgetBitmapCache;
import app.pageedit.WidgetDrawer;

public class PageEditActivity extends BaseActivity implements IndexSelectionListener {
    /**
     * Current edit state; starts null, and setMode compares against it so repeating the same state
     * does nothing.
     */
    public EditState mode;
    /**
     * Every loaded page, not just the edited one; onPause saves this whole list, so edits reach
     * storage through the shared WidgetPage object held by pageView.
     */
    public ArrayList pages;
    public ScreenMetrics screen;
    public OrientationSetting orientation;

    public TouchMenu editMenu;
    /**
     * Stays null until onCreate finds the requested page, which is why onWidgetChosen checks it.
     */
    public PageEditView pageView = null;

    public final ActivityResultLauncher<Intent> chooseWidgetLauncher;

    public final Handler handler;
    public final DeviceWorker refreshTask;

    public static final int INITIAL_INDEX = 0;

    public PageEditActivity() {
        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is created in the constructor and kept in a final field.
        this.chooseWidgetLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onWidgetChosen);

        this.handler = new Handler();
        // Posted to the handler in onResume and removed in onPause and when the settings dialog
        // opens.
        this.refreshTask = new DeviceWorker(10, this);
    }

    /** ChooseWidgetActivity answered: the chosen widget (class name in "result") is added to the page and selected. */
    public final void onWidgetChosen(ActivityResult result) {
        // A cancelled chooser, an empty reply, or an editor whose page was never found leaves the
        // page untouched.
        if (result.getResultCode() != RESULT_OK || result.getData() == null || this.pageView == null)
            return;
        // An unknown class name gives null and the result is dropped.
        WidgetType wt = WidgetType.findByClassName(result.getData().getStringExtra("result"));
        if (wt == null)
            return;
        PageEditView view = this.pageView;
        BaseWidget w = wt.createWidget(TrackService.fixProcessor, this.screen, this);
        if (w == null)
            return;
        w.centerGrid();
        BaseWidget[] old = view.widgets.widgets;
        // Arrays have fixed length, so a copy one slot longer is built and the new widget goes in
        // the last slot. Example: with 3 widgets the new one lands at index 3, and selectedIndex
        // becomes 3.
        BaseWidget[] added = new BaseWidget[old.length + 1];
        System.arraycopy(old, 0, added, 0, old.length);
        added[old.length] = w;
        view.widgets.widgets = added;
        view.selectedIndex = old.length;
        // Entering SELECTED enables every menu button, because a widget is now selected.
        setMode(EditState.SELECTED);
        view.invalidate();
    }

    public final void configureSelectedWidget() {
        WidgetSettingsFragment sui;
        // With nothing selected the method does nothing. When the widget's type is not found, the
        // dialog title stays empty.
        BaseWidget w = this.pageView.getSelectedWidget();
        if (w != null) {
            String className = w.getClass().getName();
            WidgetType wt = WidgetType.findByClassName(className);
            String title = "";
            if (wt != null) {
                title = getString(wt.titleRes);
            }
            sui = new WidgetSettingsFragment(title, w.getSettings());
            // The PageEditRedrawTask is handed to the fragment as its update callback; the
            // periodic refresh is removed while the dialog is open.
            sui.updateCallback = new PageEditRedrawTask(this);
            sui.show(getSupportFragmentManager());
            this.handler.removeCallbacks(this.refreshTask);
        }
    }

    public final void buildEditMenu() {
        // Button order here is the on-screen menu order. Each button carries its string id, which
        // onIndexSelected and setMode use to tell buttons apart. This must run after editMenu
        // exists and before the first setMode.
        ArrayList list = new ArrayList();
        list.add(new SettingButton(android.R.drawable.ic_menu_add, R.string.editmenu_add_widget, this));
        list.add(new SettingButton(android.R.drawable.ic_menu_manage, R.string.editmenu_configure_widget, this));
        list.add(new SettingButton(R.drawable.ic_menu_bring_to_front, R.string.editmenu_bring_to_front, this));
        list.add(new SettingButton(R.drawable.ic_menu_send_to_back, R.string.editmenu_send_to_back, this));
        list.add(new SettingButton(android.R.drawable.ic_menu_delete, R.string.editmenu_delete_widget, this));
        this.editMenu.setButtons((TouchArea[]) list.toArray(new TouchArea[0]));
    }

    public final void setMode(EditState newMode) {
        if (this.mode == newMode) {
            return;
        }
        this.mode = newMode;
        // Outside SELECTED only the add button stays enabled, since the other commands act on the
        // selected widget. This relies on buildEditMenu having added that button.
        if (newMode != EditState.SELECTED) {
            for (TouchArea area : (TouchArea[]) this.editMenu.buttons) {
                area.enabled = false;
            }
            TouchArea addButton = null;
            for (TouchArea area : (TouchArea[]) this.editMenu.buttons) {
                if (((SettingButton) area).settingId == R.string.editmenu_add_widget) {
                    addButton = area;
                    break;
                }
            }
            addButton.enabled = true;
        } else {
            for (TouchArea area : (TouchArea[]) this.editMenu.buttons) {
                area.enabled = true;
            }
        }
        // The view is told the new state too, so menu and view never disagree.
        this.pageView.setState(newMode);
    }

    @Override
    public final void onIndexSelected(int position) {
        // The value received is compared against the menu's string ids, not list positions.
        if (position == R.string.editmenu_add_widget) {
            Intent i = new Intent(this, ChooseWidgetActivity.class);
            this.chooseWidgetLauncher.launch(i);
        } else if (position == R.string.editmenu_configure_widget) {
            configureSelectedWidget();
        } else if (position == R.string.editmenu_delete_widget) {
            PageEditView view = this.pageView;
            int sel = view.selectedIndex;
            // A selectedIndex of -1 means nothing is selected. Example: [A,B,C,D] with sel 1: the
            // first copy takes A and the second copies C,D into rest[1..2], giving [A,C,D].
            if (sel >= 0) {
                WidgetPage page = view.widgets;
                BaseWidget[] old = page.widgets;
                BaseWidget removed = old[sel];
                BaseWidget[] rest = new BaseWidget[old.length - 1];
                System.arraycopy(old, 0, rest, 0, sel);
                int current = view.selectedIndex;
                System.arraycopy(old, current + 1, rest, current, old.length - current - 1);
                // The removed widget is notified before the page array is replaced. The selection
                // is then cleared and the editor returns to EDIT mode.
                removed.onRemove();
                page.widgets = rest;
                view.selectedIndex = -1;
                view.activity.setMode(EditState.EDIT);
            }
            view.invalidate();
        } else if (position == R.string.editmenu_bring_to_front) {
            PageEditView view = this.pageView;
            int sel = view.selectedIndex;
            // Bring to front rotates the array in place, since its length does not change.
            // Example: [A,B,C,D] with sel 1 becomes [A,C,D,B], and selectedIndex becomes 3.
            if (sel >= 0) {
                BaseWidget[] ws = view.widgets.widgets;
                BaseWidget w = ws[sel];
                // shift the widgets above the selected one down by one
                for (; sel < ws.length - 1; sel++) {
                    ws[sel] = ws[sel + 1];
                }
                ws[ws.length - 1] = w;
                view.selectedIndex = ws.length - 1;
            }
            view.invalidate();
        } else if (position == R.string.editmenu_send_to_back) {
            PageEditView view = this.pageView;
            int sel = view.selectedIndex;
            // Index 0 is already the back, so only sel > 0 moves anything. Example: [A,B,C,D] with
            // sel 2 becomes [C,A,B,D], and selectedIndex becomes 0.
            if (sel > 0) {
                BaseWidget[] ws = view.widgets.widgets;
                BaseWidget w = ws[sel];
                // shift the widgets below the selected one up by one
                for (; sel > 0; sel--) {
                    ws[sel] = ws[sel - 1];
                }
                ws[0] = w;
                view.selectedIndex = 0;
            }
            // Invalidated even when nothing moved; that is harmless.
            view.invalidate();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Whichever orientation the device is in when the editor opens becomes a forced
            // setting, and onResume reapplies it.
            if (this.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                this.orientation = OrientationSetting.FORCE_LANDSCAPE;
            } else {
                this.orientation = OrientationSetting.FORCE_PORTRAIT;
            }
            AppConfig.applyOrientation(this, this.orientation);

            this.screen = new ScreenMetrics(this, false);
            this.editMenu = new TouchMenu(this.screen, 8);
            this.buildEditMenu();
        } catch (Throwable e) {
            Logger.logErrorException(e);
            this.finish();
            return;
        }

        ScreenOrientation oriSensor = ScreenOrientation.SENSOR;

        try {
            // If activity is restarted in sensor screen orientation and screen parameters changed from saved ones, finish it
            if (savedInstanceState != null) {
                // The saved values are the nx/ny grid size written in onSaveInstanceState.
                if (AppConfig.orientation.getValue() == oriSensor
                        && (savedInstanceState.getInt("nx") != this.screen.gridWidth
                        || savedInstanceState.getInt("ny") != this.screen.gridHeight)) {
                    this.finish();
                }
            }

            // If activity is restarted with forced orientation, but device physical orientation doesn't match it
            if (AppConfig.orientation.getValue() != oriSensor) {
                // True when the grid is narrower than it is tall. The activity finishes when this
                // flag differs from whether the configured orientation is a portrait one.
                boolean physLandscape = this.screen.gridWidth < this.screen.gridHeight;
                boolean oriIsPortrait = AppConfig.orientation.getValue() == ScreenOrientation.PORTRAIT
                        || AppConfig.orientation.getValue() == ScreenOrientation.REVERSE_PORTRAIT;

                if (physLandscape != oriIsPortrait) {
                    this.finish();
                }
            }


            if (!this.getIntent().hasExtra("idx")) {
                Logger.logVerbose("PageEditActivity does not get idx in intent!");
                this.finish();
                return;
            }

            int idx = this.getIntent().getExtras().getInt("idx");

            this.pages = AppConfig.loadPagesOrDefault(this, this.screen);

            // Pages are matched by their pageIndex field, not by list position.
            WidgetPage selectedpg = null;
            Iterator pi = this.pages.iterator();
            while (pi.hasNext()) {
                WidgetPage pg = (WidgetPage) pi.next();
                if (pg.pageIndex == idx) {
                    selectedpg = pg;
                    break;
                }
            }
            if (selectedpg == null) {
                // This is thrown straight into the catch below, which logs it and finishes the
                // activity.
                throw new IndexOutOfBoundsException("PageEditActivity: Page index out of bounds");
            } else {
                this.pageView = new PageEditView(this, selectedpg, this.screen, this.editMenu);
                this.setContentView(this.pageView);
                // mode is still null here, so this first call always applies and leaves only the
                // add button enabled.
                this.setMode(EditState.EDIT);
            }
        } catch (Throwable e) {
            Logger.logErrorException(e);
            this.finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Stops the periodic refresh before saving, so it does not run against a paused editor.
        this.handler.removeCallbacks(this.refreshTask);

        try {
            // The whole pages list is written back, including the page edited here.
            AppConfig.savePages(this, this.screen, this.pages, true);

            WidgetDrawer s = this.pageView.widgetDrawer;
            // Cached bitmaps are recycled while holding the drawer's monitor, and each reference
            // is nulled so a recycled bitmap is not reused.
            synchronized (s) {
                for (WidgetBitmapCache bc : s.caches) {
                    if (bc.bitmap != null) {
                        bc.bitmap.recycle();
                        bc.bitmap = null;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logErrorException(e);
        }

        // Each widget on the edited page gets onPrepare after the save and cleanup.
        for (BaseWidget w : this.pageView.widgets.widgets) {
            w.onPrepare();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {
            AppConfig.applyOrientation(this, this.orientation);
        } catch (Throwable e) {
            Logger.logErrorException(e);
        }

        // A delay of 0 posts the refresh to run as soon as the main looper reaches it.
        this.handler.postDelayed(this.refreshTask, 0);

        // Each widget on the edited page gets onInit on every resume, mirroring the onPrepare
        // calls in onPause.
        for (BaseWidget w : this.pageView.widgets.widgets) {
            w.onInit();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current grid size for checking in onCreate in case of orientation restoring
        outState.putInt("nx", this.screen.gridWidth);
        outState.putInt("ny", this.screen.gridHeight);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
