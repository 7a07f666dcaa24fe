package org.sollerel.BelraRo.widget.w;

import android.graphics.Canvas;

import org.sollerel.BelraRo.info.AirspaceHeightWarning;

/**
 * One band of the airspace proximity widget: draws its airspace, in the way of its DrawType,
 * into slice "index" of "count" equal slices of the widget.
 */
public final class BandRenderer {
    public final WAirspaceProximity widget;
    public final DrawType drawType;
    public final AirspaceHeightWarning airspace;

    public BandRenderer(WAirspaceProximity widget, DrawType drawType, AirspaceHeightWarning airspace) {
        this.widget = widget;
        this.drawType = drawType;
        this.airspace = airspace;
    }

    /**
     * index runs from 0 to count - 1. The bounds and style are read at each draw, so a resize or
     * style change of the widget is picked up.
     */
    public final void draw(Canvas canvas, int index, int count) {
        widget.drawAirspace(drawType, airspace, canvas, widget.style, widget.sliceBounds(index, count));
    }
}
