package org.sollerel.BelraRo.ui;

/** Hears a ZoomSeek: the zoom level and whether the zoom limit is in use. */
public interface ZoomListener extends ValueChangeListener {
    /**
     * When enabled is false the limit is off, but zoom still holds the last level.
     */
    void onValueChanged(int zoom, boolean enabled);
}
