package org.sollerel.BelraRo.ui;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.WidgetPage;

/**
 * The page container of the flight screen: shows one page of widgets at a time, changes the page
 * by a horizontal swipe or by the bound keys, gives taps and long presses to the widgets, and keeps
 * the interaction state (RENDER, DRAG, DROP, WIDGET, MENU). The menu state returns to RENDER
 * after 10 s, the widget state after 65 s without a touch.
 */
public final class MainScreen extends ViewGroup implements GestureDetector.OnGestureListener {
    /** View id of the first page; page i has INITIAL_ID + i. */
    public static final int INITIAL_ID = 0x7f0f0000;
    public static final long MENU_TIMEOUT = 10000;
    public static final long WIDGET_TIMEOUT = 65000;

    public final MainActivity activity;
    public final ScreenMetrics screen;
    /** All pages of the layout. */
    public final ArrayList<WidgetPage> widgetPages = new ArrayList<>();
    /** The view of each page, in the order of widgetPages. */
    public final ArrayList<WidgetPageView> pageViews = new ArrayList<>();
    /** Index into widgetPages of the page shown. */
    public int currentPage;
    public InteractionMode state = InteractionMode.RENDER;
    public long menuShownAt;
    public long widgetShownAt;
    /** Redraw period of the widgets in milliseconds. */
    public long refreshPeriod;
    public final RedrawRunner redrawRunner;
    /** The widget that gets the touches in the WIDGET state. */
    public BaseWidget touchedWidget;
    /** Horizontal offset of the shown page while it is dragged or settles (pixels). */
    public float dragOffset;
    public final GestureDetector gestures;

    public MainScreen(MainActivity activity, ScreenMetrics screen) {
        super(activity);
        this.activity = activity;
        this.screen = screen;
        this.refreshPeriod = readRefreshPeriod();
        this.redrawRunner = new RedrawRunner(this);
        this.gestures = new GestureDetector(activity, this);
        this.gestures.setIsLongpressEnabled(true);
    }

    static long readRefreshPeriod() {
        try {
            // The value is at least 50 ms, so "20" gives 50. A value that is not a number gives
            // 500.
            return Math.max(50, Long.parseLong(AppConfig.repaintInterval.getValue()));
        } catch (NumberFormatException e) {
            return 500;
        }
    }

    /** Shows the given pages (the pages whose navigation mask excludes the active task are skipped). */
    public final void setPages(ArrayList<WidgetPage> pages) {
        WidgetPage old = getPage();
        if (old != null)
            for (BaseWidget w : old.widgets)
                w.onExit();
        removeAllViews();
        // the widgets leave the old page views: a page shown again gets a new view
        for (WidgetPageView view : pageViews)
            view.removeAllViews();
        widgetPages.clear();
        pageViews.clear();
        int taskBit = activeTaskBit();
        shownTaskBit = taskBit;
        for (WidgetPage page : pages) {
            // Task bit 0 (no active task) shows every page. Otherwise a page is shown only if its
            // mask holds the bit. For example, bit 4 keeps mask 5 and skips mask 3.
            if (taskBit != 0 && (page.navigationMask & taskBit) == 0)
                continue;
            WidgetPageView view = new WidgetPageView(getContext(), screen, page);
            // Ids follow the position among the pages shown, not the index in the layout.
            view.setId(INITIAL_ID + widgetPages.size());
            widgetPages.add(page);
            pageViews.add(view);
            addView(view);
        }
        // The current page is kept when it is still in range; otherwise the first page is shown.
        if (currentPage >= widgetPages.size())
            currentPage = 0;
        dragOffset = 0;
        WidgetPage shown = getPage();
        if (shown != null)
            for (BaseWidget w : shown.widgets)
                w.onEnter();
        requestLayout();
        invalidate();
    }

    /** The task bit that the pages shown were chosen for. */
    int shownTaskBit;

    /** Bit of the active navigation task in a page's navigation mask, 0 when no task is active. */
    static int activeTaskBit() {
        // Compared by identity. Task i gives bit 1 << i, so the third task gives 4.
        for (int i = 0; i < TaskManager.tasks.length; i++)
            if (TaskManager.tasks[i] == TaskManager.active)
                return 1 << i;
        return 0;
    }

    /** The page shown, null when there is none. */
    public final WidgetPage getPage() {
        if (widgetPages.isEmpty())
            return null;
        // The index is clamped so a stale currentPage never throws.
        return widgetPages.get(Math.min(currentPage, widgetPages.size() - 1));
    }

    public final InteractionMode getState() {
        return state;
    }

    public final void setState(InteractionMode mode) {
        InteractionMode old = this.state;
        this.state = mode;
        long now = SystemClock.uptimeMillis();
        if (mode == InteractionMode.MENU) {
            menuShownAt = now;
            // Posted 50 ms past the timeout, so MENU_TIMEOUT has elapsed since menuShownAt when it
            // runs.
            postDelayed(new DispatchRunnable(9, this), MENU_TIMEOUT + 50);
        } else if (mode == InteractionMode.WIDGET) {
            widgetShownAt = now;
            postDelayed(new DispatchRunnable(9, this), WIDGET_TIMEOUT + 50);
        }
        if (mode != InteractionMode.WIDGET)
            touchedWidget = null;
        if (old != mode) {
            activity.onScreenStateChanged(old, mode);
            // DRAG is left out: the drag lays the pages out on every scroll.
            if (mode == InteractionMode.RENDER || mode == InteractionMode.WIDGET || mode == InteractionMode.MENU
                    || mode == InteractionMode.DROP) {
                removeCallbacks(redrawRunner);
                redrawRunner.schedule();
            }
            invalidateAll();
        }
    }

    /** Redraws every widget of the shown page. */
    public final void invalidateAll() {
        WidgetPage page = getPage();
        if (page != null)
            for (BaseWidget w : page.widgets)
                w.invalidateAll();
    }

    /** Starts the redraw loop (activity resumed). */
    public final void start() {
        redrawRunner.running = true;
        removeCallbacks(redrawRunner);
        redrawRunner.schedule();
    }

    /** Stops the redraw loop (activity paused). */
    public final void stop() {
        redrawRunner.running = false;
        removeCallbacks(redrawRunner);
    }

    public final void nextPage() {
        showPage(currentPage + 1, 1);
    }

    public final void previousPage() {
        showPage(currentPage - 1, -1);
    }

    /** Shows page index (wrapping around); the page slides in from the side of direction. */
    public final void showPage(int index, int direction) {
        int n = widgetPages.size();
        // With zero or one page there is nothing to change. The getPage calls below need a page.
        if (n <= 1)
            return;
        // The index wraps. With 4 pages, -1 gives 3 and 4 gives 0.
        int target = ((index % n) + n) % n;
        if (target == currentPage)
            return;
        for (BaseWidget w : getPage().widgets)
            w.onExit();
        currentPage = target;
        for (BaseWidget w : getPage().widgets)
            w.onEnter();
        // The new page starts half a width off and settles in onLayout.
        dragOffset = direction * getWidth() * 0.5f;
        setState(InteractionMode.DROP);
        requestLayout();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        for (WidgetPageView v : pageViews)
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            screen.updateSize(w, h);
            activity.onPageSizeChanged(w, h);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        if (state == InteractionMode.DROP) {
            // let the page settle at its place
            dragOffset *= 0.6f;
            if (Math.abs(dragOffset) < 2) {
                dragOffset = 0;
                // Posted, so the state changes after this layout pass.
                post(() -> setState(InteractionMode.RENDER));
            }
        }
        int n = pageViews.size();
        for (int i = 0; i < n; i++) {
            WidgetPageView v = pageViews.get(i);
            // The distance wraps so the first and last pages are neighbours. With n = 5 and page 0
            // shown, page 4 gives -1.
            int rel = i - currentPage;
            if (rel > n / 2)
                rel -= n;
            else if (rel < -n / 2)
                rel += n;
            // A neighbour shows only on the side the page moves away from: a positive offset shows
            // the page to the left.
            boolean visible = rel == 0 || (dragOffset != 0 && (rel == -1 && dragOffset > 0 || rel == 1 && dragOffset < 0));
            if (visible) {
                int x = Math.round(rel * w + dragOffset);
                v.setVisibility(View.VISIBLE);
                v.layout(x, 0, x + w, h);
            } else {
                v.setVisibility(View.INVISIBLE);
                // Hidden pages are still laid out at full size.
                v.layout(0, 0, w, h);
            }
        }
    }

    /** The widget of the shown page at the given point, null when there is none. */
    public final BaseWidget widgetAt(float x, float y) {
        WidgetPage page = getPage();
        if (page == null)
            return null;
        // Searched from the end, so the later widget of the array wins where widgets overlap.
        // Right and bottom edges are exclusive.
        for (int i = page.widgets.length - 1; i >= 0; i--) {
            BaseWidget w = page.widgets[i];
            if (w.getLeft() <= x && x < w.getRight() && w.getTop() <= y && y < w.getBottom())
                return w;
        }
        return null;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // the widgets get their touches through the gestures of the page container
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            if (state == InteractionMode.WIDGET && touchedWidget != null) {
                widgetShownAt = SystemClock.uptimeMillis();
                // Works on a copy, because the original event still goes to the gesture detector.
                // The copy is moved into the widget's coordinates.
                MotionEvent e = MotionEvent.obtain(event);
                e.offsetLocation(-touchedWidget.getLeft(), -touchedWidget.getTop());
                int r = touchedWidget.onTouch(e);
                e.recycle();
                // Any result but 1 means the widget took the touch.
                if (r != 1) {
                    touchedWidget.invalidateAll();
                    return true;
                }
                // the widget does not take this touch: back to the plain screen
                setState(InteractionMode.RENDER);
            }
            gestures.onTouchEvent(event);
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && state == InteractionMode.DRAG)
                endDrag(0);
            return true;
        } catch (Exception e) {
            Logger.logErrorException(e);
            return true;
        }
    }

    /** The finger left the page being dragged: change the page when it was moved far or flung. */
    final void endDrag(float velocityX) {
        int w = getWidth();
        int n = widgetPages.size();
        // The page changes past a quarter width or at 1000 px/s. Adding w keeps the new page where
        // the finger left it. For example, w 1080 and offset -300 give 780, which then settles to
        // 0.
        if (n > 1 && (dragOffset < -w / 4f || velocityX < -1000)) {
            for (BaseWidget wd : getPage().widgets)
                wd.onExit();
            currentPage = (currentPage + 1) % n;
            dragOffset += w;
            for (BaseWidget wd : getPage().widgets)
                wd.onEnter();
        } else if (n > 1 && (dragOffset > w / 4f || velocityX > 1000)) {
            for (BaseWidget wd : getPage().widgets)
                wd.onExit();
            currentPage = (currentPage - 1 + n) % n;
            dragOffset -= w;
            for (BaseWidget wd : getPage().widgets)
                wd.onEnter();
        }
        setState(InteractionMode.DROP);
        requestLayout();
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Must return true, or the detector drops the rest of the gesture.
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        BaseWidget w = widgetAt(e.getX(), e.getY());
        // A tap in the menu state only closes the menu.
        if (state == InteractionMode.MENU) {
            setState(InteractionMode.RENDER);
            return true;
        }
        if (w == null)
            return false;
        org.sollerel.BelraRo.widget.InteractionMode kind = w.getInteractivity();
        if (kind == org.sollerel.BelraRo.widget.InteractionMode.INTER_CLICK_SHORT) {
            clickSound();
            w.onUpdate();
            w.invalidateAll();
            return true;
        }
        if (kind == org.sollerel.BelraRo.widget.InteractionMode.INTER_TOUCHABLE
                || kind == org.sollerel.BelraRo.widget.InteractionMode.INTER_TOUCHABLE_CLICK_LONG) {
            enterWidgetMode(w);
            return true;
        }
        return false;
    }

    /** Gives the touches to the widget until the screen returns to RENDER. */
    public final void enterWidgetMode(BaseWidget w) {
        if (w == null)
            return;
        setState(InteractionMode.WIDGET);
        touchedWidget = w;
        w.invalidateAll();
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // Ignored while a page is dragged or settling.
        if (state == InteractionMode.DRAG || state == InteractionMode.DROP)
            return;
        BaseWidget w = widgetAt(e.getX(), e.getY());
        if (w != null) {
            org.sollerel.BelraRo.widget.InteractionMode kind = w.getInteractivity();
            if (kind == org.sollerel.BelraRo.widget.InteractionMode.INTER_CLICK_LONG
                    || kind == org.sollerel.BelraRo.widget.InteractionMode.INTER_TOUCHABLE_CLICK_LONG) {
                clickSound();
                w.onUpdate();
                w.invalidateAll();
                return;
            }
        }
        // a long press elsewhere opens the menu
        setState(InteractionMode.MENU);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // DROP is included, so a settling page can be grabbed again. A mostly vertical scroll, or
        // a single page, starts no drag.
        if (state == InteractionMode.RENDER || state == InteractionMode.MENU || state == InteractionMode.DROP) {
            if (Math.abs(distanceX) > Math.abs(distanceY) && widgetPages.size() > 1)
                setState(InteractionMode.DRAG);
            else
                return false;
        }
        if (state == InteractionMode.DRAG) {
            // distanceX is the previous position minus the new one, hence the subtraction.
            dragOffset -= distanceX;
            requestLayout();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (state == InteractionMode.DRAG) {
            endDrag(velocityX);
            return true;
        }
        return false;
    }

    final void clickSound() {
        if (AppConfig.soundButtonClick.getValue())
            playSoundEffect(SoundEffectConstants.CLICK);
    }
}
