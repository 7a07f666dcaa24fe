package org.sollerel.BelraRo.widget.w;

import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

/**
 * Redraws the vertical speed graph when its shown interval (mode 0) or its dot size (mode 1) was
 * changed in the widget settings.
 */
public final class VerticalGraphLayoutListener implements WidgetUpdateListener {
    public final WVerticalGraph graph;
    public final int mode;

    public VerticalGraphLayoutListener(WVerticalGraph graph, int mode) {
        this.graph = graph;
        this.mode = mode;
    }

    @Override
    public void onChanged(WidgetItem item) {
        // The layout is updated before invalidate, so the redraw uses the new sizes.
        graph.updateLayout();
        graph.invalidate();
    }
}
