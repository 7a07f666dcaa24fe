/*
 * Extends the profile sampler with a test of where a straight flight line first meets a circular
 * airspace ahead.
 */
package geodesy;

import android.content.Context;

import java.util.ArrayList;

import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;

/**
 * Samples flight profile, as {link ProfileSampler}, as well as airspace intercepts along the
 * glide path.
 */
public final class RayProfileSampler extends ProfileSampler {
    public final ArrayList buffer;
    public final int variant;
    public final Context context;

    public RayProfileSampler(double rangeMeters, AirspaceRepository airspaceIndex, Context context, int variant) {
        super(rangeMeters, airspaceIndex);
        this.variant = variant;
        this.buffer = new ArrayList<Airspace>(1);
        this.context = context;
    }

    /**
     * Returns NaN when the position is inside the circle, the circle lies more than 90 degrees off
     * the heading, the line misses it, or the hit is not closer than rangeMeters.
     */
    public double rayDistance(final double _asp_dist, final double _asp_rad, final double _asp_direction, final double _flight_direction) {
        double angle = (_asp_direction - _flight_direction) * Math.PI / 180.0;
        if (angle > Math.PI)
            angle = Math.abs(angle - 2 * Math.PI);
        else if (angle < -Math.PI)
            angle = angle + 2 * Math.PI;
        if (_asp_dist > _asp_rad && Math.abs(angle) < Math.PI / 2) {
            // The perpendicular distance from the circle center to the flight line; the line meets
            // the circle only if it is less than the radius.
            final double ray_dev_m = Math.abs(_asp_dist * Math.sin(angle));
            if (ray_dev_m < _asp_rad) {
                // Distance along the line to the nearer crossing: at 1000 m with radius 600 and
                // heading straight at the center, this gives 1000 - 600 = 400.
                final double distance = _asp_dist * Math.cos(angle) - Math.sqrt(_asp_rad * _asp_rad - ray_dev_m * ray_dev_m);
                if (distance < rangeMeters)
                    return distance;
            }
        }
        return Double.NaN;
    }
}
