package org.sollerel.BelraRo.airspace;

import android.database.Cursor;
import android.os.SystemClock;

import androidx.room.RoomDatabase;
import androidx.room.y_2;

import com.google.android.gms.internal.mlkit_common.x_2;
import com.google.android.gms.internal.mlkit_vision_barcode.e2_2;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import entries.IndexEntry;
import events.DebugFlags;
import events.FlightEventKind;
import events.FlightEventType;
import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.LevelPoint;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import geometry.Rects;
import json.JsonTokenReader;
import serialization.GsonProvider;
import shapes.Rect;
import spatial.SpatialIndex;
import spatial.SpatialIndexBuilder;
import text.StringUtils;
import tuples.Pair2;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.airspace.webservice.DownloadRequestEvent;
import org.sollerel.BelraRo.airspace.webservice.ObstacleDao;
import org.sollerel.BelraRo.airspace.webservice.ObstacleService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FlightInfo;
import org.sollerel.BelraRo.info.TrackHistory;
import org.sollerel.BelraRo.info.TrackPoint;
import org.sollerel.BelraRo.util.Logger;

public abstract class ObstacleAlerts {
    public static SpatialIndex obstacleIndex = new SpatialIndexBuilder().build();

    public static long lastAlertMillis = 0;
    public static long lastSeenMillis = 0;

    public static PolygonArea warningArea = null;
    public static boolean warningActive = false;

    public static void updateWarnings(SensorsLocation loc, FlightInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        if (!((Boolean) AppConfig.obstacleAlerts.getValue()).booleanValue()) {
            warningActive = false;
            return;
        }

        final boolean showNormalWarning;
        if (DebugFlags.enabled) {
            TrackHistory trackHistory = info.trackHistory;
            long now = loc.time;
            ArrayList last3Locations;
            synchronized (trackHistory.locations) {
                AbstractList locations = trackHistory.locations;
                last3Locations = new ArrayList<>();
                // Collect the locations of the last 4 s
                for (Object location : locations) {
                    if (!(((TrackPoint) location).time > now - 4000)) {
                        break;
                    }
                    last3Locations.add(location);
                }
            }
            Number bearingDelta;
            if (last3Locations.size() > 2) {
                Iterable consecutiveLocations = (Iterable) kotlin.collections.q_2.m0(last3Locations);
                ArrayList<Double> bearingDifferences = new ArrayList<>(kotlin.collections.m_2.H(consecutiveLocations, 10));
                for (Pair2 locs : (Iterable<Pair2>) consecutiveLocations) {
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
                bearingDelta = count == 0 ? Double.NaN : sum / count;
            } else {
                bearingDelta = null;
            }

            if (bearingDelta != null) {
                double currentBearingDelta = bearingDelta.doubleValue(); // bearing trend
                LonLat pos = loc.position;
                double bearing = loc.bearing;
                double minSpeed = ((Number) AppConfig.minSpeedKmh.getValue()).floatValue() / 3.6;
                double currentSpeed = Math.max(loc.speed, minSpeed);
                int sideWidthUnit = ((Number) AppConfig.sideWidth.getValue()).intValue();
                double sideWidth = sideWidthUnit / 4 * currentSpeed;
                double frontWidthUnit = ((Number) AppConfig.sideWidth.getValue()).doubleValue();
                double frontWidth = frontWidthUnit * currentSpeed;
                LonLat[] polygonPoints = {
                        Geodesy.destination(pos, bearing + 90, sideWidth),
                        Geodesy.destination(pos, bearing - 90, sideWidth)
                };
                List<LonLat> polygon = e2_2.b(polygonPoints);
                int bearingTrendLimit = 15;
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
                ArrayList polygonPlanar = new ArrayList(kotlin.collections.m_2.H(iterable, 10));
                for (Object item : iterable) {
                    LonLat it = (LonLat) item;
                    polygonPlanar.add(it.toPlanar());
                }
                PolygonArea poly = new PolygonArea(polygonPlanar);
                warningArea = poly;

                Intrinsics.checkNotNullExpressionValue(poly.bbox, "polygon.bbox");
                List<Obstacle> obstacles = searchObstacles(poly.bbox);

                List<Obstacle> activeAlertObstacles;
                if (!obstacles.isEmpty()) {
                    double altitudeChange = info.altitudeHistory.change(4000);
                    double distance = info.distanceHistory.distance(4000L);
                    double slope = !Double.isInfinite(distance) && !Double.isNaN(distance) ? altitudeChange / distance : 0.0;
                    double descentSlope = Math.min((double) -1 / ((Number) AppConfig.glideRatio.getValue()).floatValue(), slope);
                    ArrayList<Obstacle> alertObstacles = new ArrayList<>();
                    for (Obstacle obstacle : obstacles) {
                        boolean segmentFound = false;
                        for (Pair2 segment : (Iterable<Pair2>) kotlin.collections.q_2.m0((Iterable) obstacle.points)) {
                            LevelPoint start = (LevelPoint) segment.component1();
                            LevelPoint end = (LevelPoint) segment.component2();
                            ArrayList<LevelPoint> pointsInArea = new ArrayList<>();
                            BoundingBox segmentBox = new BoundingBox(start, end);
                            BoundingBox areaBox = poly.bbox;
                            double segMinX = segmentBox.minX;
                            double segMinY = segmentBox.minY;
                            double segMaxX = segmentBox.maxX;
                            double segMaxY = segmentBox.maxY;
                            boolean boxesIntersect;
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
                                if (poly.contains(startX, startY)) {
                                    pointsInArea.add(start);
                                }
                                double endX = end.x;
                                double endY = end.y;
                                if (poly.contains(endX, endY)) {
                                    pointsInArea.add(end);
                                }
                                if (pointsInArea.size() < 2) {
                                    // add the crossings of the segment with the polygon outline
                                    List outline = poly.points;
                                    int size = outline.size();
                                    double segmentLength = start.distanceTo(end);
                                    if (segmentLength > 0.0) {
                                        int i = 0;
                                        while (i < size) {
                                            PlanarPoint edgeStart = (PlanarPoint) outline.get(i);
                                            i++;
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
                                                int startAltitude = start.altitude;
                                                double altitude = distanceFromStart / segmentLength * (end.altitude - startAltitude) + startAltitude;
                                                pointsInArea.add(new LevelPoint(intersection.x, intersection.y, (int) altitude));
                                            }
                                        }
                                    }
                                }
                            }
                            // projected altitude at the point is below the obstacle plus margin
                            boolean belowObstacle = false;
                            for (LevelPoint point : pointsInArea) {
                                if (Geodesy.distance(point.toLonLat(), loc.position) * descentSlope + loc.altitude
                                        < ((Number) AppConfig.altitudeMargin.getValue()).intValue() + point.altitude) {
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
                    activeAlertObstacles = kotlin.collections.s_2.e;
                }
                long nowMs = SystemClock.elapsedRealtime();

                if (!activeAlertObstacles.isEmpty()) {
                    if (((Boolean) AppConfig.obstacleAlerts.getValue()).booleanValue() && nowMs - lastAlertMillis > ((Number) AppConfig.alertIntervalMs.getValue()).intValue()) {
                        lastAlertMillis = nowMs;
                        String[] obstacleTypes = AppConfig.getResources().getStringArray(R.array.obstacleTypes);
                        Intrinsics.checkNotNullExpressionValue(obstacleTypes, "getResources().getString\u2026ay(R.array.obstacleTypes)");
                        int n_obstacleTypes = obstacleTypes.length;
                        int obstacleType = activeAlertObstacles.get(0).type.ordinal();
                        String obstacleTypeTxt = n_obstacleTypes > obstacleType ? obstacleTypes[obstacleType] : "";
                        String alertText = StringUtils.concat(obstacleTypeTxt, (String) activeAlertObstacles.get(0).topAmslHeight.getValue());
                        DebugFlags.trigger(FlightEventType.create(FlightEventKind.AIRSPACE_OBSTACLE, alertText), false);
                    }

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

    public static ArrayList searchObstacles(BoundingBox bbox) {
        Iterable output = obstacleIndex.search(Rects.rect(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY));
        Intrinsics.checkNotNullExpressionValue(output, "rtree.search(toRectangle(bbox))");
        List<Obstacle> obstacles = new ArrayList<>(kotlin.collections.m_2.H(output, 10));
        for (IndexEntry entry : (Iterable<IndexEntry>) output) {
            obstacles.add((Obstacle) entry.value);
        }
        return (ArrayList) obstacles;
    }

    public static void loadObstacles() {
        ObstacleDao obstacleDao = x_2.s().obstacleDao();
        y_2 query = y_2.c(0,
                "select ObstacleFileInfo.fileId from ObstacleFileInfo join ObstacleDownloadInfo on (ObstacleFileInfo.fileId = ObstacleDownloadInfo.fileId) where ObstacleFileInfo.countryId NOT IN (select countryId from ObstacleDeselection)");
        ((RoomDatabase) obstacleDao.db).b();
        Cursor cursor = okio.s_2.h((RoomDatabase) obstacleDao.db, query);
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
            query.f();
        }

        ArrayList loadedObstacles = new ArrayList<>();
        for (Number fileIdNumber : obstacleFiles) {
            int fileId = fileIdNumber.intValue();
            Iterable obstaclesInGroup = kotlin.collections.s_2.e;
            File file = ObstacleService.obstacleFile(fileId, null);
            try {
                ArrayList entries;
                try (FileReader reader = new FileReader(file)) {
                    com.google.gson.h_2 gson = GsonProvider.gson;
                    Class obstacleFileClass = ObstacleFile.class;
                    JsonTokenReader jsonReader = new JsonTokenReader(reader);
                    jsonReader.strictness = gson.i;
                    Object parsed = gson.d(jsonReader, ObstacleFile.class);
                    com.google.gson.h_2.a(jsonReader, parsed);
                    Class wrapperClass = (Class) com.google.gson.internal.q_2.a.get(ObstacleFile.class);
                    if (wrapperClass != null) {
                        obstacleFileClass = wrapperClass;
                    }
                    ObstacleFile obstacleFile = (ObstacleFile) obstacleFileClass.cast(parsed);
                    x_2.s().obstacleDao().updateObstacleCount(fileId, obstacleFile.obstacles.size());
                    ObstacleService.events.post(new DownloadRequestEvent());
                    Iterable fileObstacles = (Iterable) obstacleFile.obstacles;
                    entries = new ArrayList<>(kotlin.collections.m_2.H(fileObstacles, 10));
                    for (Object item : fileObstacles) {
                        Obstacle obstacle = (Obstacle) item;
                        BoundingBox bbox = obstacle.bbox;
                        Rect rect = Rects.rect(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
                        entries.add(new IndexEntry(obstacle, rect));
                    }
                }
                obstaclesInGroup = entries;
            } catch (JsonParseException e) {
                Logger.log(3, "obstacleService", "Json parse", e);
                ObstacleService.discardObstacleFile(fileId);
            } catch (NumberFormatException e) {
                Logger.log(3, "obstacleService", "Json parse", e);
                ObstacleService.discardObstacleFile(fileId);
            } catch (IOException e) {
                // unreadable file: no obstacles from it
            }
            kotlin.collections.o_2.K(obstaclesInGroup, loadedObstacles);
        }
        Logger.info("obstacleManager", "Loaded obstacles: " + loadedObstacles.size());

        obstacleIndex = SpatialIndex.create(loadedObstacles);
    }
}
