/*
 * Lays out a one-row status bar on the glasses. Status items 0 and 1 are packed from the left
 * edge, then a local-time item and status item 2 from the right edge, and any strip left between
 * them is cleared. Each element measures itself against the width still free and returns null to
 * be skipped.
 */
package org.sollerel.BelraRo.activelook.widgets;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;

import org.sollerel.BelraRo.activelook.GlassDevice;
import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.info.FixProcessor;

import org.sollerel.BelraRo.TrackService;

import org.sollerel.BelraRo.activelook.glasslib.Layout;

public final class GWStatusLine implements GlassDevice {

    /**
     * The first getInfo call resolves TrackService.fixProcessor and keeps it, and getInfo throws
     * if that value is null.
     */
    public final Lazy info;
    public final EmptyList settings;


    public GWStatusLine() {
        this.info = kotlin.LazyKt.lazy(() -> TrackService.fixProcessor);
        this.settings = EmptyList.INSTANCE;
    }

    public final FixProcessor getInfo() {
        Object value = this.info.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-info>(...)");
        return (FixProcessor) value;
    }

    @Override
    public final void setCallback(Canvas2 screen) {
        GWStatusLineItem a_ndx = new GWStatusLineItem(this, 0);
        GWStatusLineItem b_ndx = new GWStatusLineItem(this, 1);

        List left_list = CollectionsKt.listOf(new GWStatusElement[] {a_ndx, b_ndx});
        List right_list = CollectionsKt.listOf(new GWStatusElement[] {new GWLocalTimeItem(this), new GWStatusLineItem(this, 2)});

        int left_edge_px = 0;
        int right_edge_px = 0;

        Iterator left_iter = left_list.iterator();

        while(left_iter.hasNext()) {
            GWStatusElement lef_item = (GWStatusElement)left_iter.next();
            // Left items sit 3 px apart. For example, sizes 40 and 50 go at x=0 and x=43, leaving
            // the edge at 96.
            Integer current_size = lef_item.measure(screen, screen.width - left_edge_px);
            if (current_size != null) {
                screen.addElement(left_edge_px, 0, current_size, screen.height, new ItemRender(lef_item));
                left_edge_px += current_size + 3;
            }
        }

        GWStatusElement lef_item;
        Integer current_size;
        Iterator right_iter = right_list.iterator();

        while(right_iter.hasNext()) {
            lef_item = (GWStatusElement)right_iter.next();
            current_size = lef_item.measure(screen, screen.width - left_edge_px - right_edge_px);
            if (current_size != null) {
                // Right items are placed leftwards from the right edge, and the measure width
                // excludes both packed sides.
                screen.addElement(screen.width - right_edge_px - current_size - 1, 0, current_size, screen.height, new ItemRenderAlt(lef_item));
                right_edge_px += current_size + 3;
            }
        }

        // This removes the 3 px gap added after the last item on each side.
        left_edge_px -= 3;
        right_edge_px -= 3;

        // The middle strip is cleared only when some width remains between the two sides.
        if (screen.width > left_edge_px + right_edge_px) {
            screen.addElement(left_edge_px, 0, screen.width - left_edge_px - right_edge_px, screen.height, Layout.CLEAR);
        }

    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final List getGSettings() {
        return this.settings;
    }
}
