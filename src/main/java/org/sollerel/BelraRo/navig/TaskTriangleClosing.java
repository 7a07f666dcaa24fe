/*
 * Steers to the closing point of the triangle held in the track logger's optimizer result.
 * matchesWaypoint reads that result under the logger's lock. It prefers leftSink with legPoints,
 * and falls back to totalDistance with points. The chosen length sets the closing radius through
 * AppConfig.scaledTriangle, and the point array gives the closing point. The method then builds a
 * TaskNavigation towards that point. It clears target when there is no fix processor or no result,
 * and it never reports the point as reached.
 */
package org.sollerel.BelraRo.navig;

import android.content.Context;

import geodesy.GeodesicResult;
import geodesy.Geodesy;
import geodesy.LonLat;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.tracklog.TriangleRouteSolver;

/**
 * Steers back to the closing point of the triangle the flight optimizer found (the FAI triangle
 * when there is one, else the flat one): the triangle counts as closed inside the allowed
 * closing distance (AppConfig.triangleClosing: a percentage of the triangle or metres) around it.
 */
public final class TaskTriangleClosing extends MenuItem2 {
    /**
     * Earth model code passed to Geodesy.geodesic and TaskNavigation.
     */
    public static final int EARTH_MODEL = 2;

    @Override
    public int getIcon() {
        return R.drawable.nav_triangle_inactive;
    }

    @Override
    public int getSelectedIcon() {
        return R.drawable.nav_triangle_active;
    }

    @Override
    public int getPagesetEnabledIcon() {
        return R.drawable.nav_triangle_pageset_enabled;
    }

    @Override
    public int getPagesetDisabledIcon() {
        return R.drawable.nav_triangle_pageset_disabled;
    }

    @Override
    public int getLabelRes() {
        return R.string.navTriangleClosing;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.navTriangleClosingNotification);
    }

    @Override
    public boolean matchesWaypoint(SensorsLocation location, boolean advance) {
        FixProcessor fp = TrackService.fixProcessor;
        if (fp == null) {
            target = null;
            return false;
        }
        TriangleRouteSolver result = fp.getTrackLogger().worker.result;
        double length;
        double[] points;
        synchronized (fp.getTrackLogger()) {
            // NaN marks "no value", so leftSink and legPoints win whenever leftSink is set.
            if (!Double.isNaN(result.leftSink)) {
                length = result.leftSink;
                // Cloning inside the lock gives a private copy that later optimizer updates cannot
                // change.
                points = result.legPoints.clone();
            } else if (!Double.isNaN(result.totalDistance)) {
                length = result.totalDistance;
                points = result.points.clone();
            } else {
                target = null;
                return false;
            }
        }
        // The point array must hold at least eight values; elements 6 and 7 give the closing
        // point.
        LonLat closing = new LonLat(points[6], points[7]);
        // A scaled length of 1234.6 rounds to a radius of 1235.
        int radius = (int) Math.round(AppConfig.INSTANCE.scaledTriangle(length));
        Waypoint w = new Waypoint(closing, AppConfig.getString(R.string.navTriangleClosing), 4, "", null, 0.0, 0, 0, false);
        GeodesicResult to = Geodesy.geodesic(location.coord, closing, EARTH_MODEL);
        double distance = to.getDistance();
        // Distance to the edge is floored at zero: 1500 m away with a 1000 m radius gives 500, and
        // anywhere inside gives 0.
        target = new TaskNavigation(w, radius, 0, null, distance, Math.max(0.0, distance - radius),
                to.getBearing(), to.getBearing(), closing, null, null, null, EARTH_MODEL, false, false, 0);
        // Always false, because reaching the closing point never advances anything.
        return false;
    }
}
