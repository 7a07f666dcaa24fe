/*
 * Two constants, ACTION_ZOOM_IN and ACTION_ZOOM_OUT, with no behaviour here.
 */
package org.sollerel.BelraRo.widget.w;

public enum ObstacleArea {
    ACTION_ZOOM_IN,
    ACTION_ZOOM_OUT,
}
