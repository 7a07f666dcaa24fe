package org.sollerel.BelraRo.widget.w;

/** What the sensors button switches: the GPS source (internal / external) or the barometer source. */
public enum AltitudeSourceAction {
    ACTION_GPS_SOURCE,
    ACTION_BARO_SOURCE,
}
