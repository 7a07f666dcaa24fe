package org.sollerel.BelraRo.widget.w;

/** What WAltitudeDataGraph shows per altitude band: the climb of the thermals, the wind, or the ground speed. */
public enum AltitudeGraphType {
    THERMAL,
    WIND,
    GROUND_SPEED,
}
