/*
 * Computes the optimal route points across a chain of waypoint circles. Each circle becomes a
 * ProjTurnpoint in planar coordinates, with its radius in the same units as x.
 * TaskRouteOptimizer.optimize then moves the minX/minY points along the route. Under earth model
 * 2, fitEllipsoid also adjusts each point to its circle, and optimize runs again. The results go
 * back to the circles as longitude and latitude, through setOptimalPoint for the whole task or
 * setCurrentPoint for the part still ahead. The two instance methods are synchronized on the
 * TaskGeometry object; the static helpers are not.
 */
package org.sollerel.BelraRo.navig;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;

public final class TaskGeometry {

    /**
     * Returns the planar optimum of the circle at index, or null when there are fewer than two
     * circles. The same index also marks the start of the speed section, and an index outside the
     * list throws.
     */
    public static final PlanarPoint computeOptimalPoint(ArrayList list, boolean isFirstTurnpoint, boolean isLastTurnpoint, int earthModel, int index) {
        Intrinsics.checkNotNullParameter(list, "wpts");
        // Earth model code 0 is rejected as though the model were null.
        if (earthModel == 0) throw new NullPointerException("model");

        if (list.size() <= 1) {
            return null;
        }

        // Only two entries get flags: index as the start of the speed section and the last
        // position as its end.
        ArrayList arrayList = buildProjTurnpoints(list, isFirstTurnpoint, isLastTurnpoint, index, list.size() - 1);
        applyEarthModel(list, arrayList, earthModel);

        ProjTurnpoint projTurnpoint = (ProjTurnpoint) arrayList.get(index);
        return new PlanarPoint(projTurnpoint.minX, projTurnpoint.minY);
    }

    /**
     * Builds one ProjTurnpoint per circle, in the same order. Negative radii are clamped to zero.
     * If isFirstTurnpoint is set, entry 0 gets radius zero; if isLastTurnpoint is set, the last
     * entry does too. For example, with three circles and only isFirstTurnpoint set, entry 0 is a
     * point and entries 1 and 2 keep their converted radii.
     */
    public static ArrayList buildProjTurnpoints(ArrayList list, boolean isFirstTurnpoint, boolean isLastTurnpoint, int sssIndex, int essIndex) {
        Iterable iterable = list;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));

        int indexN = 0;
        for (Object next : iterable) {
            int iN = indexN;
            indexN += 1;
            // Guards the position counter against wrapping past Integer.MAX_VALUE.
            // throwIndexOverflow throws, so the throw null after it is never reached.
            if (iN < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            WaypointCircle wc = (WaypointCircle) next;

            // first/last turnpoint may be treated as a point (zero radius)
            double radius = 0.0d;
            if ((iN != 0 || !isFirstTurnpoint) && (iN != list.size() - 1 || !isLastTurnpoint)) {
                radius = Geodesy.metersToLonDegrees(wc.waypoint.coord.lat, wc.radius < 0.0d ? 0.0d : wc.radius);
            }

            ProjTurnpoint projTurnpoint = new ProjTurnpoint(wc.waypoint.coord, radius, iN == sssIndex, iN == essIndex);
            arrayList.add(projTurnpoint);
        }

        return arrayList;
    }

    /**
     * For any model other than 2, this only optimises. For model 2, it first fits each projected
     * turnpoint to its circle and then optimises.
     */
    public static void applyEarthModel(ArrayList list, ArrayList arrayList, int earthModel) {
        if (earthModel != 2) {
            TaskRouteOptimizer.optimize(arrayList);
            return;
        }

        Iterable iterable = arrayList;
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));

        int index = 0;
        for (Object next : iterable) {
            int i = index;
            index += 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            ProjTurnpoint projTurnpoint = (ProjTurnpoint) next;
            // Pairs entries by position, so both lists must have the same order and list must be
            // at least as long.
            WaypointCircle wc = (WaypointCircle) list.get(i);

            TaskRouteOptimizer.fitEllipsoid(projTurnpoint, wc);
            arrayList2.add(Unit.INSTANCE);
        }

        TaskRouteOptimizer.optimize(arrayList);
    }

    /**
     * Re-optimises only the route still ahead, starting from the current position. With
     * sizeOfSublist = size − i + 1, entry 0 is currentLoc and entry k maps to circle i + k − 1.
     * For example, with 5 circles and i = 3, entries 1 and 2 map to circles 3 and 4. If i ≥ size,
     * nothing happens.
     */
    public final synchronized void updateTurnpoints(ArrayList wCircles, boolean ignoreGoal, int i, LonLat currentLoc, int earthModel, int essIndex) {
        Intrinsics_check: {
            Intrinsics.checkNotNullParameter(wCircles, "wpts");
            Intrinsics.checkNotNullParameter(currentLoc, "coord");
            if (earthModel == 0) throw new NullPointerException("model");
        }

        int sizeOfSublist = (wCircles.size() - i) + 1;

        if (sizeOfSublist <= 1) {
            return;
        }

        // first entry is the current position, the rest are the remaining turnpoints
        ArrayList turnpoints = new ArrayList(sizeOfSublist);
        turnpoints.add(new ProjTurnpoint(currentLoc, 0.0d, false, false));

        for (int i3 = 1; i3 < sizeOfSublist; i3++) {
            int iWithOffset = (i3 + i) - 1;
            WaypointCircle wc = (WaypointCircle) wCircles.get(iWithOffset);

            double d = 0.0d;
            // The final circle stays a zero-radius point when ignoreGoal is set. Otherwise, under
            // model 2 a non-zero distance replaces the converted radius.
            if (i3 != sizeOfSublist - 1 || !ignoreGoal) {
                if (earthModel == 2 && !(wc.distance == 0.0d)) {
                    d = wc.distance;
                } else {
                    d = Geodesy.metersToLonDegrees(wc.waypoint.coord.lat, wc.radius < 0.0d ? 0.0d : wc.radius);
                }
            }

            LonLat coord = wc.waypoint.coord;
            // Starts from the circle's stored current point rather than its centre, so each update
            // continues from the previous result.
            LonLat optimalPoint = wc.currentPoint;
            Intrinsics.checkNotNullExpressionValue(optimalPoint, "wpt.minCoord");
            boolean isEss = iWithOffset == essIndex;
            Intrinsics.checkNotNullParameter(coord, "coord");
            ProjTurnpoint projTurnpoint = new ProjTurnpoint(Geodesy.wrapX(coord.lon), Geodesy.latToMercatorY(coord.lat), Geodesy.wrapX(optimalPoint.lon), Geodesy.latToMercatorY(optimalPoint.lat), d, false, isEss);

            turnpoints.add(projTurnpoint);
        }

        TaskRouteOptimizer.optimize(turnpoints);

        // Fitting starts at entry 1 because entry 0 is the current position and has no circle. A
        // second optimize accounts for the fitted points.
        if (earthModel == 2) {
            for (int i4 = 1; i4 < sizeOfSublist; i4++) {
                Object projTurnpoint3 = turnpoints.get(i4);
                Intrinsics.checkNotNullExpressionValue(projTurnpoint3, "turnpoints[i]");

                WaypointCircle wc2 = (WaypointCircle) wCircles.get((i + i4) - 1);
                TaskRouteOptimizer.fitEllipsoid((ProjTurnpoint) projTurnpoint3, wc2);
            }
            TaskRouteOptimizer.optimize(turnpoints);
        }

        for (int i5 = 1; i5 < sizeOfSublist; i5++) {
            ProjTurnpoint projTurnpoint4 = (ProjTurnpoint) turnpoints.get(i5);

            double lon = Geodesy.xToLon(projTurnpoint4.minX);
            double lat = Geodesy.mercatorYToLat(projTurnpoint4.minY);

            LonLat optimalPoint = new LonLat(lon, lat);

            WaypointCircle wc3 = (WaypointCircle) wCircles.get((i + i5) - 1);
            // The flag is false only for the final circle when ignoreGoal is set.
            wc3.setCurrentPoint(optimalPoint, i5 != sizeOfSublist - 1 || !ignoreGoal);
        }
    }

    /**
     * Optimises the whole task with the start of the speed section at entry 0 and its end at the
     * last entry, then stores each optimum on its circle by position.
     */
    public final synchronized void recalculate(ArrayList wCircles, boolean isFirstTurnpoint, boolean isLastTurnpoint, int earthModel) {
        Intrinsics.checkNotNullParameter(wCircles, "wpts");
        if (earthModel == 0) throw new NullPointerException("model");

        if (wCircles.size() <= 1) {
            return;
        }

        ArrayList arrayList = buildProjTurnpoints(wCircles, isFirstTurnpoint, isLastTurnpoint, 0, wCircles.size() - 1);
        applyEarthModel(wCircles, arrayList, earthModel);

        Iterable iterable = arrayList;
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));

        int i = 0;
        for (Object next : iterable) {
            int i3 = i;
            i += 1;
            if (i3 < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            ProjTurnpoint projTurnpoint = (ProjTurnpoint) next;
            WaypointCircle wc = (WaypointCircle) wCircles.get(i3);

            double lon = Geodesy.xToLon(projTurnpoint.minX);
            double lat = Geodesy.mercatorYToLat(projTurnpoint.minY);

            wc.setOptimalPoint(new LonLat(lon, lat));
            arrayList2.add(Unit.INSTANCE);
        }
    }

}
