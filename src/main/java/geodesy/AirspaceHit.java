package geodesy;

import org.sollerel.BelraRo.airspace.Airspace;

/**
 * Holds a single airspace intercept along a flight path.
 */
public final class AirspaceHit {
    public final Airspace airspace;
    public final double distance;
    public final double limit;

    /**
     * Plain immutable holder: every field is final and set only here.
     */
    public AirspaceHit(Airspace airspace, double distance, double limit) {
        this.airspace = airspace;
        this.distance = distance;
        this.limit = limit;
    }
}
