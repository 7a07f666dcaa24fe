/*
 * Handles pinch zoom on a MapWidget. onScaleBegin records the starting span and zoom, and each
 * onScale call derives the level from that baseline, so onScaleBegin must run first. The widget is
 * redrawn only when the level actually changes.
 */
package org.sollerel.BelraRo.widget;

import android.view.ScaleGestureDetector;

import geodesy.PlanarPoint;

public final class MapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final MapWidget widget;
    public int startZoom;
    public double startSpan;

    @Override
    public final boolean onScale(ScaleGestureDetector det) {
        // one zoom level per doubling of the pinch span
        int newZoom = this.startZoom + (int)Math.round(Math.log(det.getCurrentSpan() / this.startSpan) / Math.log(2.0D));
        // Example: start zoom 10 with span 200 px; at 800 px log2(4)=2 gives 12, at 100 px it
        // gives 9. The focus point is passed in planar coordinates.
        if(newZoom != this.widget.zoom) {
            float fx = det.getFocusX();
            float fy = det.getFocusY();
            this.widget.setZoom(newZoom, new PlanarPoint(this.widget.chartView.inverseX(fx, fy), this.widget.chartView.inverseY(fx, fy)));
            this.widget.invalidate();
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector det) {
        this.startSpan = det.getCurrentSpan();
        this.startZoom = this.widget.zoom;
        return true;
    }

    public MapScaleListener(MapWidget parent) {
        super();
        this.widget = parent;
    }
}
