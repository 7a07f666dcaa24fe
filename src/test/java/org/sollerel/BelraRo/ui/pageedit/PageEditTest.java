package org.sollerel.BelraRo.ui.pageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.DefaultLayouts;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.WidgetPage;
import org.sollerel.BelraRo.widget.w.WAltitude;
import org.sollerel.BelraRo.widget.wp.WPCompetition;

import app.pageedit.PageEditView;
import app.pageedit.PageInfo;
import app.pageedit.PageSetView;

/**
 * The page set and the page editor, reached as the pilot reaches them: flight screen, menu,
 * Settings, Pages layout. What they save is what the flight screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.HostContext.class)
public class PageEditTest {
    private Application app;

    @Before
    public void flightScreen() throws Exception {
        // Each test starts on the page set screen, reached as the pilot does: menu, Settings,
        // Pages layout.
        app = Start.returningUser();
        Start.open(new Intent(app, MainActivity.class));
        Start.run(Duration.ofMillis(500));
        tap(app.getString(R.string.menu_preferences));
        tap(app.getString(R.string.prefPagesLayout));
        assertEquals(PageSetActivity.class, Start.top().getClass());
    }

    @After
    public void stopTracking() {
        // Fully qualified because TrackService is not imported here.
        if (org.sollerel.BelraRo.TrackService.instance != null) org.sollerel.BelraRo.TrackService.instance.stopTracking();
    }

    /** The user's tap on what shows the text, and the screen's answer to it. */
    private static void tap(String text) throws Exception {
        // The 300 ms lets the screen answer the tap before the next step.
        Start.tap(text);
        Start.run(Duration.ofMillis(300));
    }

    private static PageSetView pageSet() {
        return ((PageSetActivity) Start.top()).pageSetLayout;
    }

    /** A finger down at (x, y) of the view, moved to (toX, toY) after holding for held ms, then up. */
    private static void touch(View view, float x, float y, long held, float toX, float toY) throws Exception {
        // Every event of one gesture carries the same down time.
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        // x and y are relative to the view, but the activity dispatches in window coordinates, so
        // the view's location is added.
        view.getLocationInWindow(at);
        Activity activity = Start.top();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        if (held > 0) Start.run(Duration.ofMillis(held));
        // A move is sent only when the end point differs; a plain tap is only down and up.
        if (toX != x || toY != y) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + toY, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        Start.run(Duration.ofMillis(300));
    }

    private static void tapPage(int index) throws Exception {
        PageSetView set = pageSet();
        // The middle of page index in the page set view.
        float x = set.getPageLeft(index) + set.pageWidth / 2f, y = set.pageTop + set.pageHeight / 2f;
        touch(set, x, y, 0, x, y);
    }

    /** The page coordinates of a point of a widget, in the editor view's coordinates. */
    private static float[] inView(PageEditView view, float x, float y) {
        float[] point = {x, y};
        // The editor's transform matrix maps page coordinates to view coordinates.
        view.transform.matrix.mapPoints(point);
        return point;
    }

    @Test
    public void widgetAddedMovedResizedAndDeletedIsSavedAndShownOnTheFlightScreen() throws Exception {
        // The first page's widget count before editing; the added widget is expected at this
        // index.
        int count = ((PageInfo) pageSet().pages.get(0)).widgetPage.widgets.length;
        tapPage(0);
        PageEditActivity editor = (PageEditActivity) Start.top();
        PageEditView view = editor.pageView;

        // add: the touch menu's Add, then the altitude widget in the picker; it comes selected
        tap(app.getString(R.string.editmenu_add_widget));
        tap(app.getString(R.string.wAltitudeTitle));
        // Picking a widget closes the picker and returns to the editor.
        assertEquals(editor, Start.top());
        BaseWidget added = view.getSelectedWidget();
        assertTrue(added instanceof WAltitude);

        // move: hold the centre of the widget, then drag it near the left top corner of the page (it snaps to it)
        int width = added.gridRight - added.gridLeft, height = added.gridBottom - added.gridTop;
        // The size in grid cells is kept, because the resize adds 2 cells to each side.
        float[] centre = inView(view, (added.getLeft() + added.getRight()) / 2f, (added.getTop() + added.getBottom()) / 2f);
        // (2, 2) is near the page's corner; the widget snaps to grid (0, 0).
        float[] corner = inView(view, 2, 2);
        touch(view, centre[0], centre[1], 600, corner[0], corner[1]);
        assertEquals(0, added.gridLeft);
        assertEquals(0, added.gridTop);

        // resize: drag the right bottom corner two cells further
        float[] from = inView(view, added.getRight(), added.getBottom());
        // Two cells in pixels, from the editor's cell size.
        float[] to = inView(view, added.getRight() + 2 * editor.screen.cellWidth, added.getBottom() + 2 * editor.screen.cellHeight);
        touch(view, from[0], from[1], 600, to[0], to[1]);
        // gridLeft and gridTop are 0 after the move, so gridRight was width; two cells more give
        // width + 2.
        assertEquals(width + 2, added.gridRight);
        assertEquals(height + 2, added.gridBottom);

        // back to the page set, the settings, then the flight screen: it shows the page as edited
        tap("#back");
        tap("#back");
        tap("#back");
        Start.run(Duration.ofMillis(500));
        MainActivity main = (MainActivity) Start.top();
        BaseWidget[] shown = main.mainScreen.getPage().widgets;
        assertEquals(count + 1, shown.length);
        BaseWidget last = shown[count];
        assertTrue(last instanceof WAltitude);
        assertEquals(0, last.gridLeft);
        assertEquals(width + 2, last.gridRight);
        assertEquals(height + 2, last.gridBottom);

        // delete it again: select it in the editor, then the touch menu's Delete
        tap(app.getString(R.string.menu_preferences));
        tap(app.getString(R.string.prefPagesLayout));
        tapPage(0);
        view = ((PageEditActivity) Start.top()).pageView;
        BaseWidget again = view.widgets.widgets[count];
        float[] middle = inView(view, (again.getLeft() + again.getRight()) / 2f, (again.getTop() + again.getBottom()) / 2f);
        touch(view, middle[0], middle[1], 0, middle[0], middle[1]);
        // A tap with no hold selects the widget under it.
        assertEquals(count, view.selectedIndex);
        tap(app.getString(R.string.editmenu_delete_widget));
        tap("#back");
        tap("#back");
        tap("#back");
        Start.run(Duration.ofMillis(500));
        main = (MainActivity) Start.top();
        assertEquals(count, main.mainScreen.getPage().widgets.length);
        // and the next start loads what was saved
        assertEquals(count, AppConfig.loadPagesOrDefault(main, main.screen).get(0).widgets.length);
    }

    @Test
    public void pageTypePickedIsInsertedFromItsDefaultLayout() throws Exception {
        PageSetView set = pageSet();
        int count = set.pages.size();
        // the "+" before the first page, then the competition page type
        touch(set, set.leftOffset / 2f, set.pageTop + set.pageHeight / 2f, 0, set.leftOffset / 2f, set.pageTop + set.pageHeight / 2f);
        // The touch before this one lands halfway across the left offset, left of the first page.
        tap(app.getString(R.string.wpCompetitionTitle));
        assertEquals(PageSetActivity.class, Start.top().getClass());
        set = pageSet();
        assertEquals(count + 1, set.pages.size());
        WidgetPage inserted = ((PageInfo) set.pages.get(0)).widgetPage;
        assertTrue(inserted instanceof WPCompetition);
        // The competition default layout, loaded with the same grid, is compared only by its
        // widgets.
        WidgetPage fromDefault = WidgetPage.load(com.google.gson.JsonParser.parseString(
                DefaultLayouts.competition(app, set.grid)), 0, null, set.grid, app);
        assertEquals(fromDefault.toJson().get("widgets"), inserted.toJson().get("widgets"));
        tap("#back");
        tap("#back");
        tap("#back");
        MainActivity main = (MainActivity) Start.top();
        // Inserted at index 0, so the flight screen shows it first.
        assertTrue(main.mainScreen.getPage() instanceof WPCompetition);
    }

    @Test
    public void navigationMaskChosenDecidesUnderWhichTaskThePageIsShown() throws Exception {
        PageSetView set = pageSet();
        int count = set.pages.size();
        Class<?> first = ((PageInfo) set.pages.get(0)).widgetPage.getClass();
        // the navigation icons under the first page: the first task (back to takeoff) switched off
        float x = set.getPageLeft(0) + set.pageWidth / 2f, y = set.navigationTop + set.enabledNavBitmaps.get(0).getHeight() / 2f;
        // The middle of the first page's navigation icon row.
        touch(set, x, y, 0, x, y);
        PageSetNavigationsActivity navigations = (PageSetNavigationsActivity) Start.top();
        // View tree of the navigations screen: content, then the scroll, its first child, and that
        // child's second child holding one group per task.
        android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) navigations.findViewById(android.R.id.content)).getChildAt(0);
        android.view.ViewGroup icons = (android.view.ViewGroup) ((android.view.ViewGroup) scroll.getChildAt(0)).getChildAt(1);
        ((android.view.ViewGroup) icons.getChildAt(0)).getChildAt(0).performClick();
        tap("#back");
        // One bit per task, all set is (1 << n) - 1. Clearing bit 0 (the first task) gives (1 <<
        // n) - 2, e.g. 5 tasks: 31 becomes 30.
        assertEquals((1 << TaskManager.tasks.length) - 2, ((PageInfo) pageSet().pages.get(0)).widgetPage.navigationMask);
        tap("#back");
        tap("#back");
        // back to takeoff is the active task: the page is not shown under it
        MainActivity main = (MainActivity) Start.top();
        assertEquals(TaskManager.backToTakeoff, TaskManager.active);
        // The page's bit for the active task is clear, so the flight screen holds one page fewer.
        assertEquals(count - 1, main.mainScreen.widgetPages.size());
        assertFalse(first.isInstance(main.mainScreen.getPage()));
        // triangle closing chosen in the navigation menu: shown again
        tap(app.getString(R.string.menu_navigation));
        // The chosen task's bit is still set, so the page is shown again.
        tap(app.getString(R.string.navTriangleClosing));
        assertEquals(main, Start.top());
        assertEquals(count, main.mainScreen.widgetPages.size());
        assertTrue(first.isInstance(main.mainScreen.getPage()));
    }
}
