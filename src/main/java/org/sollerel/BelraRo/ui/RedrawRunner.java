/*
 * Self-rescheduling redraw task for the main screen. Each run first queues the next one on the
 * view. It then requests a layout in DROP mode, or otherwise invalidates the current page's
 * widgets. Last, it removes map overlays stamped before the previous drawing time. Scheduling
 * happens only while running is true.
 */
package org.sollerel.BelraRo.ui;

import android.os.SystemClock;

import java.util.ArrayList;

import org.sollerel.BelraRo.map.MapOverlay;
import org.sollerel.BelraRo.map.MapOverlays;
import org.sollerel.BelraRo.widget.BaseWidget;

public final class RedrawRunner implements Runnable {
    public final MainScreen pageView;
    public long period;
    public boolean running;

    public RedrawRunner(MainScreen view) {
        pageView = view;
        period = 0;
        running = false;
    }

    public final void schedule() {
        if (!running)
            return;
        InteractionMode mode = pageView.state;
        // Aligns runs to multiples of refreshPeriod on the uptime clock: a 1000 ms period at
        // uptime 12345 gives a 655 ms delay. DROP repeats every 10 ms, and DRAG schedules nothing.
        if (mode == InteractionMode.RENDER || mode == InteractionMode.WIDGET || mode == InteractionMode.MENU)
            pageView.postDelayed(this, pageView.refreshPeriod - (SystemClock.uptimeMillis() % pageView.refreshPeriod));
        else if (mode == InteractionMode.DROP)
            pageView.postDelayed(this, 10);
    }

    @Override
    public final void run() {
        // Queued before the work below, so the next run is already posted when the work starts.
        schedule();
        if (pageView.state == InteractionMode.DROP)
            pageView.requestLayout();
        else
            if (pageView.widgetPages.size() >= 1)
                for (BaseWidget widget : pageView.getPage().widgets)
                    widget.invalidateAll();
        long pt = pageView.getDrawingTime();
        // period holds the drawing time of the last cleanup. Overlays older than it are removed
        // under MapOverlays.lock and period then advances, so each overlay survives at least one
        // interval.
        if (pt > period) {
            // drop overlays older than the previous drawing time
            synchronized (MapOverlays.lock) {
                int i = 0;
                while (true) {
                    ArrayList overlays = MapOverlays.overlays;
                    if (i >= overlays.size())
                        break;
                    if (((MapOverlay) overlays.get(i)).timestamp < period) {
                        overlays.remove(i);
                        // No i++ here, because remove shifts the next overlay into index i.
                        continue;
                    }
                    i++;
                }
            }
            period = pt;
        }
    }
}
