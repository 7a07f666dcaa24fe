/*
 * Raises obstacle warnings in flight by building a look-ahead polygon in front of the current
 * position and testing stored obstacle lines against it. updateWarnings estimates the turn trend
 * from the recent track and bends the polygon toward that turn. It then fetches candidate
 * obstacles from the shared spatial index by the polygon's bounding box and flags those with
 * points inside the area that lie above the projected descent path plus a margin. loadObstacles
 * fills that index from downloaded obstacle files; until it runs, searches return nothing. Results
 * go into static fields that other code reads.
 */
package org.sollerel.BelraRo.airspace;

import android.database.Cursor;
import android.os.SystemClock;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.LevelPoint;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import com.google.gson.Gson;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.airspace.webservice.AirwebDatabase;
import org.sollerel.BelraRo.airspace.webservice.DownloadRequestEvent;
import org.sollerel.BelraRo.airspace.webservice.ObstacleDao;
import org.sollerel.BelraRo.airspace.webservice.ObstacleService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.events.FlightEvent;
import org.sollerel.BelraRo.events.FlightEventType;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.TrackHistory;
import org.sollerel.BelraRo.info.TrackPoint;
import org.sollerel.BelraRo.util.Logger;

public abstract class ObstacleAlerts {
    /**
     * Starts empty and is replaced as a whole by loadObstacles, so searches made during loading
     * still use the previous index.
     */
    public static SpatialIndex obstacleIndex = SpatialIndex.create(Collections.emptyList());

    /**
     * Elapsed-realtime stamp of the last fired alert event; used to space alerts by the configured
     * interval.
     */
    public static long lastAlertMillis = 0;
    /**
     * Elapsed-realtime stamp taken when a warning switches on; it is not refreshed while the
     * warning stays on.
     */
    public static long lastSeenMillis = 0;

    /**
     * Last look-ahead polygon, in planar coordinates; it keeps its previous value when no new
     * polygon is built.
     */
    public static PolygonArea warningArea = null;
    public static boolean warningActive = false;

    /**
     * Recomputes warningActive for one new fix and, when enough track exists, replaces
     * warningArea; every path ends by assigning warningActive at the end of the method.
     */
    public static void updateWarnings(SensorsLocation loc, FixProcessor info) {
        Intrinsics.checkNotNullParameter(info, "info");
        // With alerts switched off the warning is cleared at once and no polygon or search work is
        // done.
        if (!((Boolean) AppConfig.obstacleAlerts.getValue()).booleanValue()) {
            warningActive = false;
            return;
        }

        final boolean showNormalWarning;
        if (DebugFlags.isFlying) {
            TrackHistory trackHistory = info.trackHistory;
            long now = loc.time;
            ArrayList last3Locations;
            // Holds the list's monitor only while copying the recent points, so the heavier work
            // below runs on a private list.
            synchronized (trackHistory.locations) {
                AbstractList locations = trackHistory.locations;
                last3Locations = new ArrayList<>();
                // Collect the locations of the last 4 s
                for (Object location : locations) {
                    // The loop stops at the first point not newer than 4 s, so it relies on the
                    // list being ordered newest first.
                    if (!(((TrackPoint) location).time > now - 4000)) {
                        break;
                    }
                    last3Locations.add(location);
                }
            }
            Number bearingDelta;
            // More than two points are needed so that at least two bearing differences exist;
            // otherwise bearingDelta stays null and no warning is shown.
            if (last3Locations.size() > 2) {
                Iterable consecutiveLocations = (Iterable) CollectionsKt.zipWithNext(last3Locations);
                ArrayList<Double> bearingDifferences = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(consecutiveLocations, 10));
                for (Pair locs : (Iterable<Pair>) consecutiveLocations) {
                    // Differences are folded into -180..180 so crossing north does not look like a
                    // full turn, e.g. 350 - 10 = 340 becomes -20.
                    double bearingDiff = ((TrackPoint) locs.getFirst()).bearing - ((TrackPoint) locs.getSecond()).bearing;
                    if (bearingDiff > 180.0d) {
                        bearingDiff -= 360;
                    } else if (bearingDiff < -180.0d) {
                        bearingDiff += 360;
                    }
                    bearingDifferences.add(bearingDiff);
                }
                int count = 0;
                double sum = 0.0;
                for (Number avgBearingDeltaElem : bearingDifferences) {
                    sum += avgBearingDeltaElem.doubleValue();
                    if (++count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                // The trend is the mean bearing change between consecutive points.
                bearingDelta = count == 0 ? Double.NaN : sum / count;
            } else {
                bearingDelta = null;
            }

            if (bearingDelta != null) {
                double currentBearingDelta = bearingDelta.doubleValue(); // bearing trend
                LonLat pos = loc.coord;
                double bearing = loc.bearingGps;
                // Converts km/h to m/s, e.g. 18 km/h gives 5.
                double minSpeed = ((Number) AppConfig.minSpeedKmh.getValue()).floatValue() / 3.6;
                // A floor on speed keeps the polygon from collapsing to a point when slow or
                // stationary.
                double currentSpeed = Math.max(loc.speedGps, minSpeed);
                int sideWidthUnit = ((Number) AppConfig.sideWidth.getValue()).intValue();
                // sideWidthUnit / 4 is int arithmetic, e.g. a setting of 10 gives 2, so at 20 m/s
                // each side point lies 40 from pos.
                double sideWidth = sideWidthUnit / 4 * currentSpeed;
                double frontWidthUnit = ((Number) AppConfig.sideWidth.getValue()).doubleValue();
                double frontWidth = frontWidthUnit * currentSpeed;
                // The polygon starts with the right and left side points; the front points are
                // appended after them, so the outline runs right side, left side, then the front
                // arc.
                LonLat[] polygonPoints = {
                        Geodesy.destination(pos, bearing + 90, sideWidth),
                        Geodesy.destination(pos, bearing - 90, sideWidth)
                };
                List<LonLat> polygon = new ArrayList<>(Arrays.asList(polygonPoints));
                int bearingTrendLimit = 15;
                // The trend is multiplied by three to pick the shape, e.g. a trend of 2 gives 6,
                // which is under 15 and yields a straight wedge at bearing -15 and +15.
                double d = (double) 3 * currentBearingDelta;
                if (Math.abs(d) < (double) bearingTrendLimit) {
                    LonLat p;
                    p = Geodesy.destination(pos, bearing - (double) 15, frontWidth);
                    polygon.add(p);
                    p = Geodesy.destination(pos, bearing + (double) 15, frontWidth);
                    polygon.add(p);
                } else if (currentBearingDelta < 0.0) {
                    LonLat p;
                    double bearingLimit = Math.min(135.0, Math.abs(d));
                    p = Geodesy.destination(pos, bearing - bearingLimit, frontWidth);
                    polygon.add(p);
                    if (bearingLimit / 2 > bearingTrendLimit) {
                        p = Geodesy.destination(pos, bearing - bearingLimit / 2, frontWidth);
                        polygon.add(p);
                    }
                    p = Geodesy.destination(pos, bearing - bearingTrendLimit, frontWidth);
                    polygon.add(p);
                    // bearingTrendLimit / 2 is int division, so this point lies 7 degrees to the
                    // right.
                    p = Geodesy.destination(pos, bearing + bearingTrendLimit / 2, frontWidth);
                    polygon.add(p);
                } else {
                    LonLat p;
                    p = Geodesy.destination(pos, bearing - bearingTrendLimit / 2, frontWidth);
                    polygon.add(p);
                    double bb = Math.min(135.0, Math.abs((double) 3 * currentBearingDelta));
                    p = Geodesy.destination(pos, bearing + (double) bearingTrendLimit, frontWidth);
                    polygon.add(p);
                    if (bb / 2 > bearingTrendLimit) {
                        p = Geodesy.destination(pos, bearing + bb / 2, frontWidth);
                        polygon.add(p);
                    }

                        p = Geodesy.destination(pos, bearing + bb, frontWidth);
                    polygon.add(p);
                }

                Iterable iterable = (Iterable) polygon;
                ArrayList polygonPlanar = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (Object item : iterable) {
                    LonLat it = (LonLat) item;
                    polygonPlanar.add(it.toPlanar());
                }
                // The planar polygon is published as warningArea before the obstacle search, even
                // if no obstacle is found.
                PolygonArea poly = new PolygonArea(polygonPlanar);
                warningArea = poly;

                Intrinsics.checkNotNullExpressionValue(poly.outline, "polygon.bbox");
                List<Obstacle> obstacles = searchObstacles(poly.outline);

                List<Obstacle> activeAlertObstacles;
                if (!obstacles.isEmpty()) {
                    // Slope is altitude change over distance flown in the last 4 s; a non-finite
                    // distance gives 0.
                    double altitudeChange = info.altitudeHistory.change(4000);
                    double distance = info.distanceHistory.distance(4000L);
                    double slope = !Double.isInfinite(distance) && !Double.isNaN(distance) ? altitudeChange / distance : 0.0;
                    // Takes the steeper descent of the glide ratio and the measured slope, e.g.
                    // glide ratio 8 gives -0.125, so a climb at 0.05 still uses -0.125 while a
                    // sink at -0.2 uses -0.2.
                    double descentSlope = Math.min((double) -1 / ((Number) AppConfig.glideRatio.getValue()).floatValue(), slope);
                    ArrayList<Obstacle> alertObstacles = new ArrayList<>();
                    for (Obstacle obstacle : obstacles) {
                        boolean segmentFound = false;
                        // Each obstacle is a polyline; it is flagged on its first segment with a
                        // point below the projected path.
                        for (Pair segment : (Iterable<Pair>) CollectionsKt.zipWithNext((Iterable) obstacle.points)) {
                            LevelPoint start = (LevelPoint) segment.component1();
                            LevelPoint end = (LevelPoint) segment.component2();
                            ArrayList<LevelPoint> pointsInArea = new ArrayList<>();
                            BoundingBox segmentBox = new BoundingBox(start, end);
                            BoundingBox areaBox = poly.outline;
                            double segMinX = segmentBox.minX;
                            double segMinY = segmentBox.minY;
                            double segMaxX = segmentBox.maxX;
                            double segMaxY = segmentBox.maxY;
                            boolean boxesIntersect;
                            // Fast rejection by bounding boxes: they must overlap in y first, then
                            // in x.
                            if (!(areaBox.minY > segMaxY) && !(segMinY > areaBox.maxY)) {
                                // handle boxes crossing the wrap-around of the x axis
                                if (segMinX > segMaxX) {
                                    segMinX -= 1.0;
                                }
                                if (segMinX >= 0.0 && areaBox.minX >= 0.0) {
                                    boxesIntersect = areaBox.minX <= segMaxX && segMinX <= areaBox.maxX;
                                } else if (segMinX < 0.0 && areaBox.minX < 0.0) {
                                    boxesIntersect = areaBox.minX <= segMaxX && segMinX <= areaBox.maxX;
                                } else if (segMinX < 0.0
                                        ? !(areaBox.minX <= segMaxX) && !(segMinX + 1.0 < areaBox.maxX)
                                        : !(segMinX <= areaBox.maxX) && !(areaBox.minX + 1.0 < segMaxX)) {
                                    boxesIntersect = false;
                                } else {
                                    boxesIntersect = true;
                                }
                            } else {
                                boxesIntersect = false;
                            }
                            if (boxesIntersect) {
                                double startX = start.x;
                                double startY = start.y;
                                // Segment endpoints inside the polygon are checked directly with
                                // their own levels.
                                if (poly.contains(startX, startY)) {
                                    pointsInArea.add(start);
                                }
                                double endX = end.x;
                                double endY = end.y;
                                if (poly.contains(endX, endY)) {
                                    pointsInArea.add(end);
                                }
                                // With fewer than two endpoints inside, the crossings with the
                                // outline supply the missing in-area points.
                                if (pointsInArea.size() < 2) {
                                    // add the crossings of the segment with the polygon outline
                                    List outline = poly.vertices;
                                    int size = outline.size();
                                    double segmentLength = start.distanceTo(end);
                                    // A zero-length segment is skipped, since the altitude
                                    // interpolation divides by its length.
                                    if (segmentLength > 0.0) {
                                        int i = 0;
                                        while (i < size) {
                                            PlanarPoint edgeStart = (PlanarPoint) outline.get(i);
                                            i++;
                                            // The modulo makes the last edge close back to the
                                            // first vertex.
                                            PlanarPoint edgeEnd = (PlanarPoint) outline.get(i % outline.size());
                                            double dx = endX - startX;
                                            double dy = endY - startY;
                                            double edgeEndX = edgeEnd.x;
                                            double edgeStartX = edgeStart.x;
                                            double edgeEndY = edgeEnd.y;
                                            double edgeStartY = edgeStart.y;
                                            double edgeDy = edgeEndY - edgeStartY;
                                            double offsetX = startX - edgeStartX;
                                            double offsetY = startY - edgeStartY;
                                            double edgeDx = edgeEndX - edgeStartX;
                                            // Standard parametric line intersection: segmentParam
                                            // runs along the obstacle segment, edgeParam along the
                                            // edge. A zero denominator for parallel lines gives an
                                            // infinite or NaN parameter, which fails the range
                                            // test.
                                            double denominator = dx * edgeDy + -edgeDx * dy;
                                            double edgeParam = (offsetY * dx + -dy * offsetX) / denominator;
                                            double segmentParam = (offsetY * edgeDx - offsetX * edgeDy) / denominator;
                                            PlanarPoint intersection;
                                            if (edgeParam >= 0.0 && edgeParam <= 1.0 && segmentParam >= 0.0 && segmentParam <= 1.0) {
                                                intersection = new PlanarPoint(dx * segmentParam + startX, segmentParam * dy + startY);
                                            } else {
                                                intersection = null;
                                            }
                                            if (intersection != null) {
                                                double distanceFromStart = intersection.distanceTo(start);
                                                int startAltitude = start.level;
                                                // Level is interpolated linearly along the segment,
                                                // e.g. levels 100 and 200 with the crossing at 30 %
                                                // of the length give 130.
                                                double altitude = distanceFromStart / segmentLength * (end.level - startAltitude) + startAltitude;
                                                pointsInArea.add(new LevelPoint(intersection.x, intersection.y, (int) altitude));
                                            }
                                        }
                                    }
                                }
                            }
                            // projected altitude at the point is below the obstacle plus margin
                            boolean belowObstacle = false;
                            for (LevelPoint point : pointsInArea) {
                                // Projects the current altitude along descentSlope over the value
                                // Geodesy.bearing returns for the point and current position, and
                                // compares it to the point's level plus the configured margin.
                                if (Geodesy.bearing(point.toLonLat(), loc.coord, 1) * descentSlope + loc.getAltitude()
                                        < ((Number) AppConfig.altitudeMargin.getValue()).intValue() + point.level) {
                                    belowObstacle = true;
                                    break;
                                }
                            }
                            if (belowObstacle) {
                                segmentFound = true;
                                break;
                            }
                        }
                        if (segmentFound) {
                            alertObstacles.add(obstacle);
                        }
                    }
                    activeAlertObstacles = alertObstacles;
                } else {
                    activeAlertObstacles = Collections.emptyList();
                }
                long nowMs = SystemClock.elapsedRealtime();

                if (!activeAlertObstacles.isEmpty()) {
                    // Alert events are throttled by alertIntervalMs and measured on
                    // SystemClock.elapsedRealtime, which does not jump with wall-clock changes.
                    if (((Boolean) AppConfig.obstacleAlerts.getValue()).booleanValue() && nowMs - lastAlertMillis > ((Number) AppConfig.alertIntervalMs.getValue()).intValue()) {
                        lastAlertMillis = nowMs;
                        String[] obstacleTypes = AppConfig.getResources().getStringArray(R.array.obstacleTypes);
                        Intrinsics.checkNotNullExpressionValue(obstacleTypes, "getResources().getString\u2026ay(R.array.obstacleTypes)");
                        int n_obstacleTypes = obstacleTypes.length;
                        // Only the first flagged obstacle is announced; its type ordinal indexes
                        // the resource array, and an index outside the array gives an empty type
                        // text.
                        int obstacleType = activeAlertObstacles.get(0).type.ordinal();
                        String obstacleTypeTxt = n_obstacleTypes > obstacleType ? obstacleTypes[obstacleType] : "";
                        String alertText = obstacleTypeTxt + (String) activeAlertObstacles.get(0).topAmslHeight.getValue();
                        DebugFlags.fire(FlightEvent.create(FlightEventType.OBSTACLE, alertText), false);
                    }

                    // The stamp is taken only when the warning switches on, so later fixes with
                    // obstacles do not move it.
                    if (!warningActive) {
                        lastSeenMillis = nowMs;
                    }
                    showNormalWarning = true;
                } else if (nowMs - lastSeenMillis >= 5000L) {
                    showNormalWarning = false;
                } else {
                    // Keep the warning active for at least 5 s to avoid flicker
                    showNormalWarning = true;
                }
            } else {
                showNormalWarning = false;
            }
        } else {
            showNormalWarning = false;
        }
        warningActive = showNormalWarning;
    }

    /**
     * Returns the obstacles whose index rectangles the spatial index reports for bbox, unwrapped
     * from their entries in the order the index gives.
     */
    public static ArrayList searchObstacles(BoundingBox bbox) {
        List<SpatialIndex.Entry> output = obstacleIndex.search(bbox);
        Intrinsics.checkNotNullExpressionValue(output, "rtree.search(toRectangle(bbox))");
        List<Obstacle> obstacles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(output, 10));
        for (SpatialIndex.Entry entry : output) {
            obstacles.add((Obstacle) entry.value);
        }
        return (ArrayList) obstacles;
    }

    /**
     * Rebuilds the obstacle index from the stored files of every downloaded file id whose country
     * is not deselected; it reads the database and files synchronously.
     */
    public static void loadObstacles() {
        ObstacleDao obstacleDao = AirwebDatabase.instance().obstacleDao();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "select ObstacleFileInfo.fileId from ObstacleFileInfo join ObstacleDownloadInfo on (ObstacleFileInfo.fileId = ObstacleDownloadInfo.fileId) where ObstacleFileInfo.countryId NOT IN (select countryId from ObstacleDeselection)", 0);
        // Room's check that this blocking query is not run inside a suspending transaction.
        obstacleDao.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(obstacleDao.db, query, false, null);
        ArrayList<Integer> obstacleFiles;
        try {
            obstacleFiles = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer fileIdValue = null;
                if (!cursor.isNull(0)) {
                    fileIdValue = cursor.getInt(0);
                }
                obstacleFiles.add(fileIdValue);
            }
        } finally {
            cursor.close();
            query.release();
        }

        ArrayList loadedObstacles = new ArrayList<>();
        for (Number fileIdNumber : obstacleFiles) {
            int fileId = fileIdNumber.intValue();
            Iterable obstaclesInGroup = Collections.emptyList();
            File file = ObstacleService.INSTANCE.obstacleFile(fileId, null);
            try {
                ArrayList entries;
                try (FileReader reader = new FileReader(file)) {
                    Gson gson = new Gson();
                    ObstacleFile obstacleFile = gson.fromJson(reader, ObstacleFile.class);
                    // Each parsed file updates its stored obstacle count and posts a
                    // DownloadRequestEvent, so listeners are notified once per file.
                    AirwebDatabase.instance().obstacleDao().updateObstacleCount(fileId, obstacleFile.obstacles.size());
                    ObstacleService.INSTANCE.getEventBus().post(new DownloadRequestEvent());
                    Iterable fileObstacles = (Iterable) obstacleFile.obstacles;
                    entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fileObstacles, 10));
                    for (Object item : fileObstacles) {
                        Obstacle obstacle = (Obstacle) item;
                        BoundingBox bbox = obstacle.bbox;
                        entries.add(new SpatialIndex.Entry(obstacle, bbox));
                    }
                }
                obstaclesInGroup = entries;
            } catch (JsonParseException e) {
                Logger.log(3, "obstacleService", "Json parse", e);
                ObstacleService.INSTANCE.deleteObstacle(fileId);
            } catch (NumberFormatException e) {
                Logger.log(3, "obstacleService", "Json parse", e);
                ObstacleService.INSTANCE.deleteObstacle(fileId);
            } catch (IOException e) {
                // unreadable file: no obstacles from it
            }
            CollectionsKt.addAll(loadedObstacles, obstaclesInGroup);
        }
        Logger.logInfoTagged("obstacleManager", "Loaded obstacles: " + loadedObstacles.size());

        // The new index replaces the old one in a single assignment after all files are read.
        obstacleIndex = SpatialIndex.create(loadedObstacles);
    }
}
