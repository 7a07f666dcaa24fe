/*
 * Turns gestures on a MapWidget into map actions. Scrolling pans and re-arms long press through
 * the widget's longPressEnabled flag. A single tap zooms in or out, depending on which half of the
 * view it hits, but only once that flag is set. A double tap is handled as a single tap. A long
 * press is converted to a lon/lat point and a small screen box, both handed to
 * MapWidget.handleLongPress.
 */
package org.sollerel.BelraRo.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.util.SystemInfo;

public final class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final MapWidget widget;

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        // Always reports the double tap as handled, whatever the single-tap handler returned.
        this.onSingleTapUp(event);
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
        MapWidget mapWidget = this.widget;
        mapWidget.scrollBy(distanceX, distanceY, current.getEventTime());
        this.widget.longPressEnabled = true;
        this.widget.gestureDetector.setIsLongpressEnabled(true);
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (widget.longPressEnabled) {
            boolean apply = true;
            // Taps above the middle zoom in and taps below zoom out; e.g. with a height of 800,
            // y=300 gives +1 and y=500 gives -1.
            int dir = e.getY() < (((float) widget.getHeight()) / 2.0f) ? 1 : -1;
            widget.setZoom(widget.zoom + dir, null);
            widget.invalidate();
            return apply;
        }

        // While the flag is off, a tap does not zoom; it only sets the flag and enables long
        // press, so the next tap zooms.
        widget.longPressEnabled = true;
        widget.gestureDetector.setIsLongpressEnabled(true);
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        double offsetPx;
        double minX;
        double maxX;
        double maxY;
        double minY;
        float x = event.getX();
        float y = event.getY();
        float halfWidth = (float)this.widget.getWidth() / 2.0f;
        float halfHeight = (float)this.widget.getHeight() / 2.0f;
        float dx = x - halfWidth;
        float dy = y - halfHeight;
        // presses close to the center snap to the exact center
        float snapRadius = 4.0F;
        // The radius is 4 times display.mm; squared distances are compared, so no square root is
        // needed.
        snapRadius = SystemInfo.getDeviceInfo().display.mm * snapRadius;
        float dxSquared = dx * dx;
        float dySquared = dy * dy;
        if(dxSquared + dySquared < snapRadius * snapRadius) {
            x = halfWidth;
            y = halfHeight;
        }

        // Maps the screen point back to planar map coordinates, then to longitude and Mercator
        // latitude.
        double center_X = this.widget.chartView.inverseX(x, y);
        double center_Y = this.widget.chartView.inverseY(x, y);
        double longitude = Geodesy.xToLon(center_X);
        double latitude = Geodesy.mercatorYToLat(center_Y);

        LonLat center_position = new LonLat(longitude, latitude);
        // The click box extends 3 times display.mm on each side of the (possibly snapped) press.
        // Its two opposite screen corners are each mapped through the chart's inverse transform.
        offsetPx = SystemInfo.getDeviceInfo().display.mm * 3.0f;
        minX = (double)x - offsetPx;
        maxX = (double)x + offsetPx;
        maxY = (double)y - offsetPx;
        minY = (double)y + offsetPx;
        PlanarPoint firstCorner = new PlanarPoint(this.widget.chartView.inverseX((float)minX, (float)maxY), this.widget.chartView.inverseY((float)minX, (float)maxY));
        PlanarPoint secondCorner = new PlanarPoint(this.widget.chartView.inverseX((float)maxX, (float)minY), this.widget.chartView.inverseY((float)maxX, (float)minY));
        BoundingBox click_area = new BoundingBox(firstCorner, secondCorner);
        MapWidget.handleLongPress(this.widget, center_position, click_area);
    }

    public MapGestureListener(MapWidget widget) {
        super();
        this.widget = widget;
    }
}
