package org.sollerel.BelraRo.ui;

/** A zoom button was pressed: the map widgets zoom in (zoomIn true) or out. */
public final class ZoomMessageEvent {
    /**
     * True zooms in and false zooms out. No step size is carried.
     */
    public final boolean zoomIn;

    public ZoomMessageEvent(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }
}
