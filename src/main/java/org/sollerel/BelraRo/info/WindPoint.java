package org.sollerel.BelraRo.info;

import org.sollerel.BelraRo.SensorsLocation;

public final class WindPoint {
    public SensorsLocation point;
    public double x;
    public double y;

    // Angular rate (deg/s) around (ox, oy) from the earlier point p to this one
    public double bearingRateTo(double ox, double oy, WindPoint p) {
        double beanpose = Math.atan2(p.y-oy, p.x-ox) * 180.0 / Math.PI;
        double beans = Math.atan2(y-oy, x-ox) * 180.0 / Math.PI;
        // Wraps the difference into -180..180. Going from 170 to -170 counts as +20 degrees.
        if (beans < beanpose - 180) beans += 360;
        if (beans > beanpose + 180) beans -= 360;
        // Times are in milliseconds, so the factor 1000 gives degrees per second.
        return (beans - beanpose) * 1000 / (point.time - p.point.time);
    }
}
