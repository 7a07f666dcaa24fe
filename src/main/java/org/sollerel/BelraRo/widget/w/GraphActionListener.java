/*
 * Update listener whose kind, fixed at construction, picks one of two reactions to a changed
 * widget item. Kind 0 widens the vario history buffer's duration to at least the graph's interval
 * setting, and any other kind re-lays out the graph.
 */
package org.sollerel.BelraRo.widget.w;

import org.sollerel.BelraRo.info.SampleBuffer;

import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

public final class GraphActionListener implements WidgetUpdateListener {
    public final WVerticalGraph graph;
    public final int kind;

    @Override
    public final void onChanged(WidgetItem item) {
        switch (kind) {
            case 0:
                SampleBuffer sb = graph.info.vario.history;
                long intervalSetting = graph.intervalSetting.value;
                // Only grows the duration: a buffer of 60 with an interval of 120 becomes 120,
                // while a buffer of 300 stays 300.
                if (sb.duration < intervalSetting) {
                    sb.duration = intervalSetting;
                    return;
                }
                return;
            default:
                graph.updateLayout();
                return;
        }
    }

    public GraphActionListener(WVerticalGraph wVerticalGraph, int i) {
        this.kind = i;
        this.graph = wVerticalGraph;
    }
}
