package org.sollerel.BelraRo.widget.w;

/** What the zoom button does to the maps: zoom in or out. */
public enum ZoomAction {
    ACTION_ZOOM_IN,
    ACTION_ZOOM_OUT,
}
