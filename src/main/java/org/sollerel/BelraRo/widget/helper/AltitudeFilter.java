package org.sollerel.BelraRo.widget.helper;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.airspace.Airspace;

/** The altitude band of the airspaces a map draws. */
public final class AltitudeFilter {
    private AltitudeFilter() {
    }

    /**
     * Whether the airspace reaches into the band minAlt..maxAlt (m above sea level): its floor is
     * not above maxAlt and its ceiling not below minAlt. Limits over ground are taken over sea level.
     */
    public static boolean matches(SensorsLocation fix, int minAlt, int maxAlt, Airspace a) {
        // Both ends are inclusive: a floor exactly at maxAlt or a ceiling exactly at minAlt still
        // matches.
        return a.lowerLimit.getAltitude(Double.NaN, fix) <= maxAlt && a.upperLimit.getAltitude(Double.NaN, fix) >= minAlt;
    }
}
