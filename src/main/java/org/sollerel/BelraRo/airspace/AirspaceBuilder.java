package org.sollerel.BelraRo.airspace;

import java.util.ArrayList;

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;

/**
 * Collects the commands of one OpenAir airspace record: class, name, limits and boundary points.
 */
public final class AirspaceBuilder {
    /** Largest distance in meters between an arc and its chord. */
    public static final double ARC_RESOLUTION = 20;

    public final String source;
    public final ArrayList<PlanarPoint> points = new ArrayList<>();
    public String classCode;
    public String name;
    public Height lowerLimit;
    public Height upperLimit;

    public AirspaceBuilder(String source) {
        this.source = source;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLowerLimit(String s) throws ParseException {
        lowerLimit = Height.parse(s);
    }

    public void setUpperLimit(String s) throws ParseException {
        upperLimit = Height.parse(s);
    }

    /** Adds a point, skipping one that repeats the previous point. */
    public void addPoint(PlanarPoint p) {
        // Consecutive duplicates are dropped, such as an arc start that repeats the last point.
        if (!points.isEmpty() && points.get(points.size() - 1).equals(p)) {
            return;
        }
        points.add(p);
    }

    /**
     * Adds an arc around center from start to end, clockwise or counter-clockwise, with the radius
     * of start; end is added as the last point.
     */
    public void addArc(PlanarPoint center, boolean clockwise, PlanarPoint start, PlanarPoint end) {
        LonLat c = center.toLonLat();
        LonLat s = start.toLonLat();
        LonLat e = end.toLonLat();
        double r = Geodesy.haversineDistanceBetween(c, s);
        double a1 = Geodesy.sphericalBearingBetween(c, s);
        double a2 = Geodesy.sphericalBearingBetween(c, e);
        // The sweep is brought into (0, 360], so equal start and end bearings give a full circle.
        double sweep = clockwise ? a2 - a1 : a1 - a2;
        while (sweep <= 0) {
            sweep += 360;
        }
        while (sweep > 360) {
            sweep -= 360;
        }
        addPoint(start);
        // At a radius of 20 meters or less, only start and end are kept.
        if (r > ARC_RESOLUTION) {
            // This is the angular step for the given radius. For r = 1000 it is about 22.7
            // degrees, so a 90 degree arc takes n = 4 steps.
            double step = Math.toDegrees(2 * Math.acos(r / (r + ARC_RESOLUTION)));
            int n = (int) Math.ceil(sweep / step);
            // Start and end are added outside the loop, so only the n - 1 inner points are
            // computed here.
            for (int i = 1; i < n; i++) {
                double a = a1 + (clockwise ? 1 : -1) * sweep * i / n;
                addPoint(Geodesy.destination(c, a, r).toPlanar());
            }
        }
        addPoint(end);
    }
}
