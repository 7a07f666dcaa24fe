package geodesy;

import java.util.HashMap;

public final class AltitudeSample {
    public final double altitude;
    public final HashMap airspaces;

    public AltitudeSample(double altitude, HashMap airspaces) {
        this.altitude = altitude;
        this.airspaces = airspaces;
    }
}
