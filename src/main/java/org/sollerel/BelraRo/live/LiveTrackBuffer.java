/*
 * Collects live track points in arrival order together with their planar projection, and cuts them
 * into runs that lie inside a bounding box. addPoints records the largest gap between consecutive
 * projected points in maxDistance. splitSegments uses that value to jump over stretches far from
 * the box.
 */
package org.sollerel.BelraRo.live;

import geodesy.BoundingBox;
import geodesy.PlanarPoint;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public final class LiveTrackBuffer {

    public GregorianCalendar lastTimestamp;
    public final ArrayList<TrackPointEntry> points = new ArrayList<>();
    /**
     * Largest distance between two consecutive stored points. It stays 0 with fewer than two
     * points or when all points coincide, and 0 turns off skipping.
     */
    public double maxDistance = 0.0D;

    public final void addPoints(List points) {
        for (LiveTrackpoint point : (List<LiveTrackpoint>) points) {
            PlanarPoint projected = PlanarPoint.fromLonLat(point.lon, point.lat);
            if (this.points.size() > 0) {
                double distance = projected.distanceTo(this.points.get(this.points.size() - 1).projected);
                this.maxDistance = Math.max(this.maxDistance, distance);
            }

            this.points.add(new TrackPointEntry(projected, point));
            this.lastTimestamp = point.timestamp;
        }

    }

    /**
     * Visits every step-th point. A run inside the box is closed by the first point outside it,
     * which is also added to the run. At the end, a run shorter than two points is dropped.
     */
    public final synchronized ArrayList splitSegments(int step, BoundingBox box) {
        ArrayList segments = new ArrayList<>();
        ArrayList segment = new ArrayList<>();
        for (int index = 0; index < this.points.size(); index += step) {
            TrackPointEntry currentPoint = this.points.get(index);
            PlanarPoint projected = currentPoint.projected;
            if (box.containsXY(projected.x, projected.y)) {
                segment.add(currentPoint);
            } else {
                if (segment.size() >= 1) {
                    segment.add(currentPoint);
                    segments.add(segment);
                    segment = new ArrayList<>();
                }
                if (this.maxDistance != 0.0D) {
                    // consecutive points are at most maxDistance apart, so skip the points that cannot reach the box yet
                    PlanarPoint outside = currentPoint.projected;
                    // Subtracting step cancels the loop's own increment, so the net jump is the
                    // computed count, which is at least 1. For example, a point 1000 from the box
                    // with maxDistance 100 moves the index ahead by 10.
                    index += Math.max(1, (int) Math.floor(Math.sqrt(box.distanceSquaredTo(outside.x, outside.y)) / this.maxDistance)) - step;
                }
            }
        }
        if (segment.size() >= 2) {
            segments.add(segment);
        }
        return segments;
    }
}
