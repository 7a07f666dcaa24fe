/*
 * Pairs a terrain elevation with the airspaces found at one sampled point, keyed by id.
 */
package geodesy;

import java.util.HashMap;

/**
 * The type argument only sets the value type of the airspace map; the constructor takes a raw map
 * without checking it.
 */
public final class AltitudeSample<A> {
    public final double altitude;
    public final HashMap<String, A> airspaces;

    public AltitudeSample(double altitude, HashMap airspaces) {
        this.altitude = altitude;
        this.airspaces = airspaces;
    }
}
