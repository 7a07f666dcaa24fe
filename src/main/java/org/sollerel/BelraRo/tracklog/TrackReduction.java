package org.sollerel.BelraRo.tracklog;

import geodesy.Geodesy;

/**
 * Douglas-Peucker style reduction of a track to its most significant points, used before
 * optimizing long tracks (TracklogDetailActivity, DispatchTask case 24).
 */
public final class TrackReduction {
    private TrackReduction() {
    }

    /**
     * For the section of the track between feature[i] and feature[i + 1], finds the point
     * farthest from the straight line between them: its index goes to prev[i] and its squared
     * distance (m²) to cost[i]; prev[i] is -1 when the section has no point in between.
     * ({@link TrackPoint#latitude} holds the longitude.)
     */
    public static void farthestPoint(TrackPoint[] track, int[] feature, int[] prev, double[] cost, int i) {
        int from = feature[i];
        int to = feature[i + 1];
        prev[i] = -1;
        cost[i] = -1.0;
        if (to - from < 2) {
            return;
        }
        TrackPoint a = track[from];
        TrackPoint b = track[to];
        double xScale = Math.cos(Math.toRadians((a.longitude + b.longitude) / 2.0));
        for (int k = from + 1; k < to; k++) {
            TrackPoint p = track[k];
            double d = Geodesy.segmentDistanceSquared(xScale, a.latitude, a.longitude, b.latitude, b.longitude,
                    p.latitude, p.longitude);
            if (d > cost[i]) {
                cost[i] = d;
                prev[i] = k;
            }
        }
    }
}
