/*
 * Two constants, ACTION_GPS_SOURCE and ACTION_BARO_SOURCE, with no behaviour here.
 */
package org.sollerel.BelraRo.widget.w;

public enum DraggingState {
    ACTION_GPS_SOURCE,
    ACTION_BARO_SOURCE,
}
