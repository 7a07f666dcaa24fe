/*
 * Draws a moving map on the glasses on each frame. setCallback reads the current fix and picks a
 * view range from the emergency-obstacle and thermal-assist states. It refits the ChartView zoom
 * only when the canvas size or range changes. It then paints a scale bar, the task target and leg,
 * filtered airspaces, dashed obstacles, thermal climb points, alert crosses and the own-position
 * arrow into an off-screen RGB_565 bitmap. Two bitmaps are kept and swapped after every frame, so
 * an incremental frame can be compared pixel by pixel with the previous one and only the changed
 * rectangles are sent.
 */
package org.sollerel.BelraRo.activelook.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;


import kotlin.Pair;



import geodesy.BoundingBox;
import geodesy.ChartView;
import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.sollerel.BelraRo.events.DebugFlags;

import app.widget.settings.CheckBoxSetting;
import app.widget.settings.ContactSetting;
import app.widget.settings.PostponedFloorLimitSetting;
import app.widget.settings.TrackIntervalSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.activelook.GlassDevice;
import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.GWNop;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.airspace.Obstacle;
import org.sollerel.BelraRo.airspace.ObstacleAlerts;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.GpsFix;
import org.sollerel.BelraRo.info.ThermalSource;
import org.sollerel.BelraRo.info.WindAlgorithm;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.navig.TaskToWaypoint;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.helper.AirspacePathCache;
import org.sollerel.BelraRo.widget.w.PostponedDistanceSetting;

import org.sollerel.BelraRo.airspace.SpatialIndex;

public final class GWMapWidget implements GlassDevice {
    public final Path path;
    public final Paint paint;
    public final VectorDrawableCompat icon;
    public final ChartView projection;

    public static final int zeroValue;
    public final PostponedFloorLimitSetting viewSetting;
    public final PostponedDistanceSetting displayDistanceSetting;
    public final TrackIntervalSetting sharedSettings;
    public final CheckBoxSetting emergencyObstaclesSetting;
    public final ContactSetting windAlgorithmSetting;
    public final List settingList;

    /**
     * Holds the bitmap to draw into next, paired with the last frame sent. The pair is created on
     * the first frame or after a size change, and its order is swapped at the end of setCallback.
     */
    public Pair cachedBitmaps;
    /**
     * Holds the width, height and range the projection was last fitted for. A ProjectionState that
     * differs from it makes setCallback refit the zoom and send a full bitmap.
     */
    public ProjectionState lastSize;
    /**
     * Kept between frames and reused by obtainHelper while coversViewport accepts the canvas size.
     */
    public AirspacePathCache cachedHelper;

    static {
        zeroValue = 0;
        // Turns the configured top speed in km/h into metres flown in one minute: dividing by 3.6
        // gives m/s and multiplying by 60 gives m/min. For example, 72 km/h becomes 1200 m. This
        // is the map width used while an obstacle warning is active.
        maxGlideSpeed = ((Number) AppConfig.maxGlideSpeedKmh.getValue()).doubleValue() * 60.0 / 3.6;
    }

    public static final double maxGlideSpeed;

    public final CheckBoxSetting thermalAssistSetting;

    public GWMapWidget() {
        this.viewSetting = new PostponedFloorLimitSetting();
        this.displayDistanceSetting = new PostponedDistanceSetting("postponedDisplayDistance", 1);
        this.sharedSettings = new TrackIntervalSetting();
        this.emergencyObstaclesSetting = new CheckBoxSetting(R.string.widgetSettingsShowEmergencyObstacles, 0, "mapWidget_emergencyObstacles", true);

        int[] variants = {R.string.widgetSettingsThermalWindIncludeAlgorithmClassic,
                R.string.widgetSettingsThermalWindIncludeAlgorithmParticleDrift,
                R.string.widgetSettingsThermalWindIncludeAlgorithmNone};

        this.windAlgorithmSetting = new ContactSetting("includeWindAlgorithm", R.string.widgetSettingsThermalWindIncludeAlgorithm, 0, variants, WindAlgorithm.ALGO_CLASSIC);
        this.thermalAssistSetting = new CheckBoxSetting(R.string.wThermalAssistTitle, 0, "enableThermalAssist", true);

        // getGSettings returns this list in this order.
        this.settingList = CollectionsKt.listOf(new WidgetItem[]{this.viewSetting, this.displayDistanceSetting, this.emergencyObstaclesSetting, this.thermalAssistSetting, this.sharedSettings, this.windAlgorithmSetting});

        VectorDrawableCompat drawable = VectorDrawableCompat.create(AppConfig.getResources(), R.drawable.cross, null);
        Intrinsics.checkNotNull(drawable);
        this.icon = drawable;

        // Toggling thermal assist resets lastSize to a zero-size state, which differs from any
        // state built for a canvas of non-zero width. The next frame therefore refits the zoom and
        // does a full redraw.
        this.thermalAssistSetting.listener = item -> this.lastSize = new ProjectionState(0, 0, 0.0);

        this.lastSize = new ProjectionState(0, 0, 0.0);
        this.projection = new ChartView();
        this.path = new Path();

        Paint textPaint = new Paint();
        textPaint.setHinting(1);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(12.0F);
        this.paint = textPaint;
    }

    @Override
    public final void setCallback(Canvas2 screen) {
        SensorsLocation l = TrackService.fixProcessor.getCurrentFix();
        // Without a fix, the method returns before anything is queued or drawn.
        if (l == null) return;

        screen.commands.add(GWNop.INSTANCE);
        boolean thermals = this.thermalAssistSetting.checked && DebugFlags.isCircling;
        boolean obstacleAlerts = this.emergencyObstaclesSetting.checked && ObstacleAlerts.warningActive;
        // The range is the wanted ground width of the view in metres. An obstacle alert gives one
        // minute of flight at top speed, thermal circling a close 300 m, and otherwise 4000 m.
        // Alerts take priority over thermals.
        double range;
        if (obstacleAlerts) {
            range = GWMapWidget.maxGlideSpeed;
        } else if (thermals) {
            range = 300.;
        } else {
            range = 4000.;
        }

        int sliceWidth = screen.width;
        int sliceHeight = screen.height;

        ProjectionState newSize = new ProjectionState(sliceWidth, sliceHeight, range);
        ChartView view = this.projection;
        LonLat center = l.coord;

        boolean wasResized;
        // ProjectionState is compared with equals, so the expensive zoom fit runs only when width,
        // height or range change, not on every frame.
        if (!Intrinsics.areEqual(newSize, this.lastSize)) {
            this.lastSize = newSize;
            view.width = sliceWidth;
            view.height = sliceHeight;
            view.recomputeTransforms();
            view.panX = 0.5;
            view.panY = 0.5;
            view.rotation = 0.;
            view.recomputeTransforms();
            view.setCenter(center);
            // The fit starts at zoom index 34 and zooms out one index per pass until the visible
            // width reaches the range. Index 20 is the floor, so a range wider than that zoom
            // level shows stops there with a narrower view.
            view.setZoomIndex(34);

            // zoom out until the visible width covers the wanted range
            while (true) {
                BoundingBox bounds = view.getVisibleBounds();
                double maxY = bounds.maxY;
                // The width is measured as the great-circle distance along the top edge (maxY),
                // between the left and right edge longitudes of the visible bounds.
                double visibleWidth = Geodesy.haversineDistance(Geodesy.xToLon(bounds.minX), Geodesy.mercatorYToLat(maxY), Geodesy.xToLon(bounds.maxX), Geodesy.mercatorYToLat(maxY));
                if (visibleWidth < range && view.zoomIndex > 20) {
                    view.setZoomIndex(view.zoomIndex - 1);
                    continue;
                }
                break;
            }

            wasResized = true;
        } else {
            wasResized = false;
        }

        // In thermal mode the map recentres on every frame. Otherwise it recentres only when the
        // fix leaves the isWithin(0.1) region, so the map stays still while the position drifts
        // and fewer pixels change between frames.
        if (thermals || !view.isWithin(center, 0.1F)) {
            view.setCenter(center);
        }

        boolean fullRedraw;
        // A refitted projection forces a full redraw, because the previous frame at another scale
        // cannot be diffed meaningfully.
        if (screen.incremental && !wasResized) {
            fullRedraw = false;
        } else {
            fullRedraw = true;
        }

        Bitmap bmp;
        Bitmap cc;
        // Both bitmaps are always created together at one size, so checking the first one's width
        // and the second one's height covers the pair.
        if (this.cachedBitmaps != null) {
            Pair cached = this.cachedBitmaps;
            Bitmap cachedFirst = (Bitmap) cached.getFirst();
            Bitmap cachedSecond = (Bitmap) cached.getSecond();
            if (cachedFirst.getWidth() == sliceWidth && cachedSecond.getHeight() == sliceHeight) {
                bmp = cachedFirst;
                cc = cachedSecond;
            } else {
                // New bitmaps are made only when the size changed, which also changes
                // ProjectionState. That sets wasResized, so the blank second bitmap is never used
                // for diffing on this frame.
                bmp = Bitmap.createBitmap(sliceWidth, sliceHeight, Bitmap.Config.RGB_565);
                cc = Bitmap.createBitmap(sliceWidth, sliceHeight, Bitmap.Config.RGB_565);
                Intrinsics.checkNotNullExpressionValue(bmp, "bmp");
                Intrinsics.checkNotNullExpressionValue(cc, "bmp2");

                this.cachedBitmaps = new Pair(bmp, cc);
            }
        } else {
            bmp = Bitmap.createBitmap(sliceWidth, sliceHeight, Bitmap.Config.RGB_565);
            cc = Bitmap.createBitmap(sliceWidth, sliceHeight, Bitmap.Config.RGB_565);
            Intrinsics.checkNotNullExpressionValue(bmp, "bmp");
            Intrinsics.checkNotNullExpressionValue(cc, "bmp2");

            this.cachedBitmaps = new Pair(bmp, cc);
        }

        Canvas canvas = new Canvas(bmp);
        Paint brush = this.paint;
        brush.setColor(Color.BLACK);
        brush.setStyle(Paint.Style.FILL_AND_STROKE);
        // bmp is cleared to black first because, after the swap, it still holds the frame from two
        // calls ago.
        canvas.drawRect(0.0F, 0.0F, (float) sliceWidth, (float) sliceHeight, brush);

        double scaleKm = (thermals || obstacleAlerts) ? 100.0 : 1000.0;

        float scaleY = canvas.getHeight() - 5.0f;
        // The bar's left end sits 5 px from the left and bottom edges. It is inverse-projected to
        // the world, moved east (bearing 90) by the scale distance, and projected back to get the
        // pixel x of the right end.
        double zeroX = view.inverseX(5.0f, scaleY);
        double zeroY = view.inverseY(5.0f, scaleY);

        LonLat coord0 = new LonLat(Geodesy.xToLon(zeroX), Geodesy.mercatorYToLat(zeroY));
        LonLat destCoord = Geodesy.destination(coord0, 90.0, scaleKm);

        PlanarPoint destPoint = destCoord.toPlanar();
        float scaleEndX = view.projectX(destPoint);

        Path shape = this.path;
        shape.reset();
        // The bar is drawn as one open path: a 5 px tick up at each end joined by the horizontal
        // line.
        float tickTop = scaleY - 5.0f;
        shape.moveTo(5.0f, tickTop);
        shape.lineTo(5.0f, scaleY);
        shape.lineTo(scaleEndX, scaleY);
        shape.lineTo(scaleEndX, tickTop);
        brush.setStyle(Paint.Style.STROKE);
        brush.setColor(Color.WHITE);
        canvas.drawPath(shape, brush);
        brush.setStyle(Paint.Style.FILL);
        brush.setTypeface(Typeface.DEFAULT);

        String distStr;
        if (scaleKm < 1000.0) {
            distStr = MathKt.roundToInt(scaleKm) + " m";
        } else {
            distStr = MathKt.roundToInt(scaleKm / 1000) + " km";
        }

        float textWidth = brush.measureText(distStr);
        // The label is centred over the bar by taking the midpoint of x=5 and scaleEndX and
        // subtracting half the text width. For example, a bar from 5 to 85 with 20 px of text
        // gives x=35.
        float textX = ((scaleEndX + 5.0f) / 2) - textWidth / 2;
        canvas.drawText(distStr, textX, scaleY - 3.0f, brush);

        MenuItem2 activeTask = TaskManager.active;
        TaskNavigation target = activeTask.target;

        // Without a navigation target, the marker, waypoint circle and leg are all skipped.
        if (target != null) {
            PlanarPoint optimalPosition = target.optimalPoint.toPlanar();

            int pixelX = MathKt.roundToInt(view.projectX(optimalPosition));
            int pixelY = MathKt.roundToInt(view.projectY(optimalPosition));

            // Only the 5 px marker is limited to the canvas. The off-canvas pixel position is
            // still used below as the centre point for the circle and the leg, which the Canvas
            // clips.
            boolean insideCanvas = pixelX >= 0 && pixelY >= 0 && pixelX < canvas.getWidth() && pixelY < canvas.getHeight();

            if (insideCanvas) {
                brush.setColor(Color.WHITE);
                brush.setStyle(Paint.Style.STROKE);

                float circleX = pixelX;
                float circleY = pixelY;

                canvas.drawCircle(circleX, circleY, 5.0f, brush);
                canvas.drawPoint(circleX, circleY, brush);
            }

            Pair currentPos = new Pair(Integer.valueOf(pixelX), Integer.valueOf(pixelY));
            int currentX = ((Number) currentPos.getFirst()).intValue();
            int currentY = ((Number) currentPos.getSecond()).intValue();
            // This circle is centred on the next waypoint and passes through the optimal point, so
            // its radius is their pixel distance. For example, offsets of 30 and 40 px give a
            // radius of 50.
            if (target.nextWaypointRadius > 0) {
                PlanarPoint nextwpt = target.nextWaypoint.coord.toPlanar();
                int wx = MathKt.roundToInt(view.projectX(nextwpt));
                int wy = MathKt.roundToInt(view.projectY(nextwpt));

                int dx = wx - currentX;
                int dy = wy - currentY;

                int dotRadius = MathKt.roundToInt(Math.sqrt(dy * dy + dx * dx));
                brush.setColor(Color.WHITE);
                brush.setStyle(Paint.Style.STROKE);

                canvas.drawCircle((float) wx, (float) wy, (float) dotRadius, brush);
            }

            if (activeTask instanceof TaskToWaypoint) {
                TaskToWaypoint wptTask = (TaskToWaypoint) activeTask;
                List waypoints = wptTask.waypoints;

                // This is the waypoint after index + 1. getOrNull returns null past the end, so no
                // leg is drawn beyond the last waypoint.
                Waypoint next = (Waypoint) CollectionsKt.getOrNull(waypoints, wptTask.index + 1);

                if (next != null) {
                    PlanarPoint nextPoint = next.coord.toPlanar();
                    canvas.drawLine((float) currentX, (float) currentY, (float) MathKt.roundToInt(view.projectX(nextPoint)), (float) MathKt.roundToInt(view.projectY(nextPoint)), brush);
                }

            } else if (activeTask instanceof TaskCompetition) {
                TaskCompetition tc = (TaskCompetition) activeTask;
                int nextIndex = tc.currentIndex + 1;
                WaypointCircle wz;
                // The waypoint list is read while holding tc's monitor. Only the lookup is inside
                // the block; drawing happens after the lock is released.
                synchronized (tc) {
                    wz = (WaypointCircle) CollectionsKt.getOrNull(tc.waypoints, nextIndex);
                }

                if (wz != null) {
                    PlanarPoint centre = wz.centre;
                    Intrinsics.checkNotNullExpressionValue(centre, "nextwpt.gg");
                    canvas.drawLine((float) currentX, (float) currentY, (float) MathKt.roundToInt(view.projectX(centre)), (float) MathKt.roundToInt(view.projectY(centre)), brush);
                }
            }
        }

        AirspaceRepository repository = AirspaceRepository.getInstance();
        Instant now = Instant.now();
        // Only airspaces in the bounding box of the view's corners are returned, and the loop then
        // filters them by time and altitude.
        Iterable found = (Iterable) repository.searchBbox(view.getCornerBounds());
        ArrayList<Airspace> visibleAirspaces = new ArrayList<>();
        for (Object item : found) {
            Airspace airspace = (Airspace) item;
            boolean visible = airspace.isValidAt(now);

            if (visible) {
                int floorLimit = this.viewSetting.value;
                int distanceLimit = this.displayDistanceSetting.value;
                // An airspace is hidden when its floor is above the floor setting and also more
                // than the distance setting above the GPS altitude. For example, a 2500 floor with
                // setting 2000, altitude 1000 and distance setting 1000 gives 2500>2000 and
                // 1500>1000, so it is hidden. A NaN floor fails both comparisons and stays shown.
                double limit = airspace.lowerLimit.getAltitude(Double.NaN, l);
                visible = limit > floorLimit && limit - l.altGps > distanceLimit;
                // XOR with true negates: visible is true unless both the floor and distance limits
                // were exceeded.
                visible = visible ^ true;
                // Class code 4 is hidden whatever its altitude.
                if (visible && airspace.classCode != 4) {
                    visible = true;
                } else {
                    visible = false;
                }
            }

            if (visible) {
                visibleAirspaces.add(airspace);
            }
        }

        brush.setColor(Color.WHITE);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeWidth(1.0f);

        // A single cached helper serves both the airspace and obstacle loops, and the scale-bar
        // Path is passed along to getPath.
        AirspacePathCache airspaceHelper = this.obtainHelper(canvas);
        for (Airspace airspace : visibleAirspaces) {
            canvas.drawPath(airspaceHelper.getPath(view, airspace, shape), brush);
        }

        SpatialIndex obstacleIndex = ObstacleAlerts.obstacleIndex;

        ArrayList obstacles = ObstacleAlerts.searchObstacles(view.getCornerBounds());

        brush.setColor(Color.WHITE);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeWidth(1.0f);
        float[] dashes = new float[]{6.0f, 6.0f};
        // Obstacles are stroked with 6 px dashes separated by 6 px gaps.
        brush.setPathEffect(new DashPathEffect(dashes, 0.0f));

        AirspacePathCache obstacleHelper = this.obtainHelper(canvas);
        for (Object item : obstacles) {
            Obstacle obstacle = (Obstacle) item;
            canvas.drawPath(obstacleHelper.getPath(view, obstacle, shape), brush);
        }

        // The path effect must be cleared, because brush is a shared field. Otherwise the thermal
        // circles, the arrow and later frames would all be dashed.
        brush.setPathEffect(null);
        if (thermals) {
            ThermalSource climbTracker = TrackService.fixProcessor.climbTracker;
            int interval = this.sharedSettings.intervalSeconds;
            WindAlgorithm algorithm = (WindAlgorithm) this.windAlgorithmSetting.name2;
            ArrayList points = climbTracker.getPoints(l.time, interval, algorithm);

            // At least three climb points are needed. The last point's altitude is the reference,
            // and the fastest speed among all points scales the shading.
            if (points.size() > 2) {
                double lastAltitude = ((GpsFix) CollectionsKt.last(points)).altitude;
                Iterator pointIter = points.iterator();
                if (!pointIter.hasNext()) throw new NoSuchElementException();

                double maxSpeed = ((GpsFix) pointIter.next()).speed;
                while (pointIter.hasNext()) {
                    maxSpeed = Math.max(maxSpeed, ((GpsFix) pointIter.next()).speed);
                }

                for (Object item : points) {
                    GpsFix pt = (GpsFix) item;

                    // Points with no speed, or more than 200 from the latest altitude, are
                    // skipped. Because speed must be positive, maxSpeed is positive whenever a
                    // circle is drawn, so the division below never has a zero divisor.
                    if (pt.speed > 0.0 && Math.abs(pt.altitude - lastAltitude) < 200.0) {
                        double speed = pt.speed;
                        double co = Math.log(speed + 1.0);
                        PlanarPoint ptp = pt.position;
                        Intrinsics.checkNotNullExpressionValue(ptp, "pt.gg");
                        int x = MathKt.roundToInt(view.projectX(ptp));
                        int y = MathKt.roundToInt(view.projectY(ptp));
                        // The grey level runs from 32 at zero speed to 255 at maxSpeed, and the
                        // radius grows with the log of speed. For example, speed 10 with maxSpeed
                        // 20 gives grey 144 and a radius of about 4.8 px.
                        int coCol = MathKt.roundToInt(speed / maxSpeed * 223) + 32;
                        brush.setColor(Color.rgb(coCol, coCol, coCol));
                        brush.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle((float) x, (float) y, (float) (2 * co), brush);
                    }
                }
            }
        }

        if (obstacleAlerts) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The cross is one seventh of the shorter side and is drawn in three corners:
            // top-left, top-right and bottom-right. For example, a 304×256 canvas gives 36 px
            // crosses.
            int crossSize = (width > height ? height : width) / 7;
            VectorDrawableCompat cross = this.icon;

            cross.setBounds(0, 0, crossSize, crossSize);
            cross.draw(canvas);

            cross.setBounds(canvas.getWidth() - crossSize, 0, canvas.getWidth(), crossSize);
            cross.draw(canvas);

            cross.setBounds(canvas.getWidth() - crossSize, canvas.getHeight() - crossSize, canvas.getWidth(), canvas.getHeight());
            cross.draw(canvas);
        }

        float hspeed = (float) l.bearingGps;
        PlanarPoint ownPosition = l.geoZone;
        float x = view.projectX(ownPosition);
        float y = view.projectY(ownPosition);
        // save/restore limits the bearing rotation to the arrow, so the canvas is unrotated for
        // the diff and any later drawing.
        canvas.save();

        canvas.rotate(hspeed, x, y);
        shape.reset();
        shape.moveTo(x, y - 8.0f);
        // The arrow is a chevron with its tip 8 px ahead and wings 5.5 px behind. The rear notch
        // is at 2.4 px, so the heading reads clearly after rotation.
        float wingY = y + 5.5155196F;
        shape.lineTo(x - 4.628071f, wingY);
        shape.lineTo(x, y + 2.4f);
        shape.lineTo(x + 4.628071f, wingY);
        shape.close();
        brush.setColor(Color.BLACK);
        brush.setStyle(Paint.Style.FILL_AND_STROKE);
        // A 6 px black fill-and-stroke is drawn first as a halo, so the 1 px white outline drawn
        // on top stays visible over airspace lines.
        brush.setStrokeWidth(6.0f);
        canvas.drawPath(shape, brush);
        brush.setColor(Color.WHITE);
        brush.setStrokeWidth(1.0f);
        brush.setStyle(Paint.Style.STROKE);
        canvas.drawPath(shape, brush);
        canvas.restore();
        if (fullRedraw) {
            screen.sendBitmap(0, 0, bmp, (Rect) null);
        } else {
            Intrinsics.checkNotNullParameter(cc, "src");
            Intrinsics.checkNotNullParameter(bmp, "dst");
            // rectangles covering the pixels that differ from the previous frame
            ArrayList<Rect> changes = new ArrayList<>();

            // Every pixel of the new frame is compared with the previous one. Differing pixels are
            // grouped into rectangles, either by growing a nearby one or by starting a new one.
            IntIterator rows = RangesKt.until(0, cc.getHeight()).iterator();
            while (rows.hasNext()) {
                int row = rows.nextInt();
                IntIterator cols = RangesKt.until(0, cc.getWidth()).iterator();
                while (cols.hasNext()) {
                    int col = cols.nextInt();
                    if (cc.getPixel(col, row) != bmp.getPixel(col, row)) {
                        // trailing rectangles that started less than 12 rows above
                        List recent = EmptyList.INSTANCE;
                        recentRects:
                        {
                            if (!changes.isEmpty()) {
                                ListIterator<Rect> backIter = changes.listIterator(changes.size());
                                do {
                                    if (!backIter.hasPrevious()) {
                                        recent = CollectionsKt.toList(changes);
                                        break recentRects;
                                    }
                                } while (row - backIter.previous().top < 12);
                                // The backward scan stopped on the first rectangle too old to
                                // extend. Stepping forward past it leaves the iterator at the
                                // start of the recent tail.
                                backIter.next();
                                int count = changes.size() - backIter.nextIndex();
                                if (count != 0) {
                                    ArrayList<Rect> tail = new ArrayList<>(count);
                                    recent = tail;
                                    while (backIter.hasNext()) {
                                        tail.add(backIter.next());
                                    }
                                }
                            }
                        }

                        ArrayList<Rect> candidates = new ArrayList<>();
                        for (Object item : (Iterable) recent) {
                            Rect rect = (Rect) item;
                            int left = Math.min(rect.left, col);
                            // A rectangle can take the pixel only if the result stays within 32
                            // columns and 12 rows. For example, a rectangle spanning columns 0–9
                            // cannot take column 40.
                            if (Math.max(rect.right, col + 1) - left <= 32 && row - rect.top < 12) {
                                candidates.add(rect);
                            }
                        }

                        Iterator<Rect> candidateIter = candidates.iterator();
                        Rect closest;
                        if (!candidateIter.hasNext()) {
                            closest = null;
                        } else {
                            closest = candidateIter.next();
                            if (candidateIter.hasNext()) {
                                // The nearest rectangle by distance() wins, and a tie keeps the
                                // earlier one in list order.
                                int bestDistance = distance(closest, col, row);
                                do {
                                    Rect other = candidateIter.next();
                                    int distance = distance(other, col, row);
                                    if (bestDistance > distance) {
                                        closest = other;
                                        bestDistance = distance;
                                    }
                                } while (candidateIter.hasNext());
                            }
                        }

                        if (closest == null) {
                            // If no rectangle fits, the pixel starts a new 1×1 rectangle; right
                            // and bottom are exclusive.
                            changes.add(new Rect(col, row, col + 1, row + 1));
                            continue;
                        }

                        int newLeft = Math.min(closest.left, col);
                        int newRight = Math.max(closest.right, col + 1);
                        // The chosen rectangle is grown in place to include the pixel, so the list
                        // entry itself changes.
                        closest.set(newLeft, Math.min(closest.top, row), newRight, Math.max(closest.bottom, row + 1));
                    }
                }
            }

            // More than 20 rectangles are sent as one full bitmap instead, bounding the number of
            // partial transfers per frame.
            if (changes.size() > 20) {
                screen.sendBitmap(0, 0, bmp, (Rect) null);
                Logger.logInfoTagged("glassMap", "Full redraw! Too many changes: " + changes.size());
            } else {
                for (Rect rect : changes) {
                    // Each rectangle is sent at its own offset, with the Rect selecting the source
                    // area in bmp.
                    screen.sendBitmap(rect.left, rect.top, bmp, rect);
                }
            }
        }
        // The swap makes the frame just drawn the comparison base next time, while the older
        // bitmap becomes the next drawing surface.
        this.cachedBitmaps = new Pair(cc, bmp);
    }

    /** How many pixels the point is off the rectangle, across plus down (0 inside). */
    private static int distance(Rect rect, int x, int y) {
        // right and bottom are exclusive, hence the -1. For example, a rectangle with left 10,
        // right 20, top 0, bottom 5 and the point (22,7) gives dx=3 and dy=3, so the distance is
        // 6.
        int dx = Math.max(0, Math.max(rect.left - x, x - (rect.right - 1)));
        int dy = Math.max(0, Math.max(rect.top - y, y - (rect.bottom - 1)));
        return dx + dy;
    }

    public final AirspacePathCache obtainHelper(Canvas canvas) {
        AirspacePathCache cached = this.cachedHelper;
        // The cached helper is reused while it still accepts the canvas size; otherwise it is
        // replaced and stored for later frames.
        if (cached != null && cached.coversViewport(canvas.getWidth(), canvas.getHeight())) {
            return cached;
        }
        AirspacePathCache created = new AirspacePathCache(canvas.getWidth(), canvas.getHeight(), 10);
        this.cachedHelper = created;
        return created;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final List getGSettings() {
        return this.settingList;
    }
}
