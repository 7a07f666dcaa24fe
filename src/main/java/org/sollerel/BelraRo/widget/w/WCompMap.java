/*
 * Draws a competition task on the map and fits the view to it. When the competition task is
 * active, drawTrack paints each turnpoint cylinder in colours that depend on its position relative
 * to currentIndex. It draws a goal line as a line with a half disc, marks the start cylinder by
 * whether the fix time is before the last start time, and rings the ESS cylinder. It then draws
 * the route, through optimal points when there is no fix or from the current position onward when
 * there is one. Auto-zoom fills the view state's bounds from the turnpoints, and stroke widths
 * follow the map settings' stroke scale, applied on load and on every settings change.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.widget.draw.GaugeRenderer;
import geodesy.BoundingBox;
import geodesy.ChartView;
import geodesy.LonLat;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.widget.helper.DrawState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskDefinition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.MapViewState;
import org.sollerel.BelraRo.widget.MapWidget;

public class WCompMap extends MapWidget {
    public WCompMap(Context context) {
        super(context);
        // Colours are not set here; apart from centerPaint, each paint gets its colour from the
        // style in applyStyle or at draw time.
        bearingPaint.setStyle(Paint.Style.STROKE);
        bearingPaint.setAntiAlias(true);

        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        gatePaint = new Paint();
        gatePaint.setStyle(Paint.Style.STROKE);
        gatePaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.BLUE);

        calendar = Calendar.getInstance();

        // Widths start at scale 1; onLoaded and the settings hook rescale them once the map
        // settings are available.
        setStrokeWith(1.0F);
    }

    @Override
    public void setAutoZoom(MapViewState state) {
        MenuItem2 active = TaskManager.active;
        TaskCompetition competition = TaskManager.competition;
        // Auto-zoom acts only on the competition task; otherwise the state is left unchanged.
        if (active == competition) {
            List<WaypointCircle> goals = competition.definition.gates;

            // This requires at least two gates and an unfinished task, meaning currentIndex is
            // short of the turnpoint count.
            if (goals.size() >= 2 && competition.currentIndex != competition.turnpoints.size()) {
                try {
                    int idx = competition.currentIndex;
                    // gates.get can throw when currentIndex lies past the gate list. The catch
                    // logs the error, and because nothing in the state has changed yet, the view
                    // keeps its earlier bounds.
                    WaypointCircle wp = goals.get(idx);

                    BoundingBox box = state.bounds;
                    LonLat ll = wp.currentPoint;
                    // This extends rather than replaces the bounds, so the box keeps what it
                    // already held and also covers the current target's current point.
                    box.extend(ll.toPlanar());

                    // A scale of 1.2 leaves a margin around the fitted box; the zoom level is 32
                    // in every branch.
                    state.scale = 1.2F;
                    if (idx == goals.size() - 1) {
                        state.zoomLevel = 32;
                    } else {
                        state.zoomLevel = 32;
                    }
                } catch (Exception e) {
                    Logger.logErrorWithException("Error during autozoom", e);
                }
            } else {
                state.zoomLevel = 32;
            }
        }
    }


    @Override
    public void setAutoZoomWithoutLocation(MapViewState state) {
        MenuItem2 active = TaskManager.active;
        TaskCompetition competition = TaskManager.competition;
        if (active == competition) {
            List<WaypointCircle> goals = competition.definition.gates;
            int count = goals.size();
            int idx = 0;
            if (count >= 1) {
                BoundingBox box = state.bounds;
                LonLat ll = goals.get(idx).currentPoint;
                // The bounds are reset to the first gate's current point, then grown by each later
                // gate's optimal point; an empty gate list leaves the state untouched.
                box.setFromPoint(ll.toPlanar());
                for (idx = 1; idx < goals.size(); ++idx) {
                    WaypointCircle target = goals.get(idx);
                    box = state.bounds;
                    ll = target.optimalPoint;
                    box.extend(ll.toPlanar());
                }

                state.scale = 1.2F;
                state.zoomLevel = 32;
            }
        }
    }

    @Override
    public final void onLoaded() {
        super.onLoaded();
        // Re-applies the stroke scale once settings are loaded, replacing the scale of 1.0 set in
        // the constructor.
        setStrokeWith(mapSettings.getStrokeScale());
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList formats = createMapSettings(true);
        // Keeps stroke widths in step with later changes to the map's stroke scale setting.
        mapSettings.onChange = () -> setStrokeWith(mapSettings.getStrokeScale());
        return formats;
    }

    @Override
    public final void applyStyle(GaugeRenderer style) {
        super.applyStyle(style);
        // Only ringPaint takes its colour from the style here; the other paints are coloured
        // inside drawTrack.
        ringPaint.setColor(style.colorNeedle);
    }

    @Override
    public final void drawTrack(Canvas canvas, GaugeRenderer style, ChartView projection, DrawState state) {
        SensorsLocation locInfo = info.getLocation();
        TaskCompetition competition = TaskManager.competition;
        if (TaskManager.active == competition) {
            TaskDefinition task = competition.definition;
            List targets = task.gates;
            int targetIdx = competition.currentIndex;
            // The colours chosen here carry across iterations. Gates before the current one use
            // this first pair, the current gate switches them once, and from the next gate onward
            // the third pair stays for all remaining gates.
            pathPaint.setColor(style.colorTickMinor);
            fillPaint.setColor(style.colorLabel);
            for (int i = 0; i < targets.size(); i++) {
                if (i == targetIdx) {
                    pathPaint.setColor(style.colorLabelAlt);
                    fillPaint.setColor(style.colorBorder);
                } else if (i == targetIdx + 1) {
                    pathPaint.setColor(style.colorBackground);
                    fillPaint.setColor(style.colorWarning);
                }
                WaypointCircle tp = (WaypointCircle) targets.get(i);
                float px = projection.projectX(tp.centre);
                float py = projection.projectY(tp.centre);
                double radius = tp.distance;
                // The cylinder radius is converted to pixels using the projection's zoom factor.
                float pr = (float)(radius * projection.zoomFactor);
                // This is false only for the first gate when the competition skips its first
                // turnpoint; the colour switch above has already taken effect for that index
                // before it is skipped.
                boolean skipFirstTurnpointOnFakeStart = i > 0 || !competition.skipsFirstTurnpoint();
                if (!skipFirstTurnpointOnFakeStart) {
                    continue;
                }
                // On a task with a goal line, the last gate is drawn as a line through its centre
                // plus a filled and stroked half disc.
                if (task.goalIsLine && i == targets.size() - 1) {
                    int lineColor = style.colorTickMinor;
                    // A passed goal gets the background colour, the current target gets the
                    // highlight colour, and a goal not yet reached keeps the minor tick colour.
                    if (targetIdx < i) {
                        lineColor = style.colorBackground;
                    }else if (targetIdx == i) {
                        lineColor = style.colorLabelAlt;
                    }
                    bearingPaint.setColor(lineColor);
                    // The sum of projection.rotation and task.gateRadius is taken as degrees and
                    // converted to radians, and the line extends pr on each side of the centre.
                    // Example: a sum of 90 gives cos 0 and sin 1, so the line runs from (px, py +
                    // pr) to (px, py - pr).
                    double turnAngle = ((projection.rotation + task.gateRadius) * Math.PI) / 180.0;
                    float sinTurnAngle = (float) (Math.cos(turnAngle) * pr);
                    float cosTurnAngle = (float) (Math.sin(turnAngle) * pr);
                    canvas.drawLine(px + sinTurnAngle, py + cosTurnAngle, px - sinTurnAngle, py - cosTurnAngle, bearingPaint);
                    RectF rect = new RectF(px - pr, py - pr, px + pr, py + pr);
                    float turnAngleDeg = (float) (180.0 * turnAngle / Math.PI);
                    // Each arc starts at the line's angle and sweeps 180 degrees backward; the
                    // fill is drawn before the stroke so the outline stays on top.
                    canvas.drawArc(rect, turnAngleDeg, -180.0f, false, fillPaint);
                    canvas.drawArc(rect, turnAngleDeg, -180.0f, false, pathPaint);
                } else {
                    List startTimes = task.turnpoints;
                    // The start cylinder gets the gate treatment only when there is a fix, the
                    // cylinder is current or still ahead, and at least one start time exists.
                    if (locInfo != null && i == competition.sssIndex && targetIdx <= i && startTimes.size() >= 1) {
                        long locInfoTime = locInfo.time;
                        calendar.setTimeInMillis(locInfoTime);
                        // Computes seconds since local midnight from the fix time using
                        // HOUR_OF_DAY, MINUTE and SECOND; for example, 13:05:20 gives 47120.
                        int startIdxBold = (calendar.get(11) * 3600) + (calendar.get(12) * 60) + calendar.get(13);
                        // The last entry of task.turnpoints is read as a start time in seconds of
                        // the day; before that time the cylinder uses the shadow colour, and after
                        // it the tick colour.
                        Integer startTime = (Integer) startTimes.get(startTimes.size() - 1);
                        if (startIdxBold < startTime) {
                            gatePaint.setColor(style.colorNeedleShadow);
                        } else {
                            gatePaint.setColor(style.colorTick);
                        }
                        float strokeUnit = style.strokeUnit * 4.0F;
                        // The stroke is four stroke units, capped at a quarter of the radius; for
                        // example, a unit of 3 gives 12, which is cut to 10 for a 40 px radius.
                        float maxStroke = pr / 4.0F;
                        if (strokeUnit > maxStroke) {
                            strokeUnit = maxStroke;
                        }
                        gatePaint.setStrokeWidth(strokeUnit);
                        canvas.drawCircle(px, py, pr, gatePaint);
                        PlanarPoint gatePoint = competition.startGatePoint;
                        if (gatePoint != null) {
                            canvas.drawCircle(projection.projectX(gatePoint), projection.projectY(gatePoint), style.strokeUnit * 1.0f, centerPaint);
                        }
                    } else if (i <= targetIdx + 1) {
                        canvas.drawCircle(px, py, pr, fillPaint);
                    }
                    if (i == competition.essIndex) {
                        // ESS gets three rings 3 px apart; their alpha is 255, 170 and 85 when ESS
                        // is the current target, and 105, 70 and 35 otherwise.
                        for (int ring = 0; ring < 3; ring++) {
                            if (i == targetIdx) {
                                ringPaint.setAlpha((3 - ring) * 85);
                            } else {
                                ringPaint.setAlpha((3 - ring) * 35);
                            }
                            canvas.drawCircle(px, py, pr + (ring * 3), ringPaint);
                        }
                    } else {
                        canvas.drawCircle(px, py, pr, pathPaint);
                    }
                }
            }

            // Without a fix, the optimal route is drawn from the first gate through all the
            // others.
            if (locInfo == null) {
                if (targets.size() >= 2) {
                    linePaint.setColor(style.colorInfo);
                    linePaint.setStrokeWidth(2.0f * mapSettings.getStrokeScale());
                    WaypointCircle tp = (WaypointCircle) targets.get(0);
                    PlanarPoint curPos;
                    // The first gate's planar optimal point is computed once and cached in
                    // optimalPointCache while holding that gate's lock.
                    synchronized (tp) {
                        if (tp.optimalPointCache == null) {
                            tp.optimalPointCache = tp.optimalPoint.toPlanar();
                        }
                        curPos = tp.optimalPointCache;
                    }
                    for (int i = 1; i < targets.size(); i++) {
                        WaypointCircle tp2 = (WaypointCircle) targets.get(i);
                        PlanarPoint tpPos = tp2.getOptimalPoint();
                        // projection.drawLine takes planar points directly, whereas the fix-based
                        // branch below projects to screen coordinates first.
                        projection.drawLine(canvas, curPos, tpPos, linePaint);
                        curPos = tpPos;
                    }
                }
            }else{
                // With a fix, legs run from the current position through the current points of the
                // current gate and every later gate.
                PlanarPoint curPos = locInfo.geoZone;
                float curX = projection.projectX(curPos);
                float curY = projection.projectY(curPos);
                linePaint.setColor(style.colorCaution);
                linePaint.setStrokeWidth(4.0f * mapSettings.getStrokeScale());
                int i = targetIdx;
                while (i < targets.size()) {
                    // The first leg uses the caution colour at 4× scale, the second uses the safe
                    // colour at 3×, and the third and later legs keep the info colour at 2×.
                    if (i == targetIdx + 1) {
                        linePaint.setColor(style.colorSafe);
                        linePaint.setStrokeWidth(3.0f * mapSettings.getStrokeScale());
                    }else if (i == targetIdx + 2) {
                        linePaint.setColor(style.colorInfo);
                        linePaint.setStrokeWidth(2.0f * mapSettings.getStrokeScale());
                    }
                    WaypointCircle tp = (WaypointCircle) targets.get(i);
                    PlanarPoint tpPos = tp.getCurrentPoint();
                    float sx = projection.projectX(tpPos);
                    float sy = projection.projectY(tpPos);
                    canvas.drawLine(curX, curY, sx, sy, this.linePaint);
                    curX = sx;
                    curY = sy;
                    i++;
                }
            }
        }
        // Markers are drawn whether or not the competition is active.
        drawMarkers(canvas, projection);
    }

    private void setStrokeWith(float hs) {
        // gatePaint is not set here because its width is set during each draw; drawTrack also
        // overrides linePaint's width set here.
        bearingPaint.setStrokeWidth(3.0f * hs);
        pathPaint.setStrokeWidth(3.0f * hs);
        linePaint.setStrokeWidth(4.0f * hs);
        ringPaint.setStrokeWidth(1.0f * hs);
    }

    public final Paint centerPaint = new Paint();

    public final Paint bearingPaint = new Paint();

    public final Paint pathPaint;

    public final Paint fillPaint;

    public final Paint linePaint;


    public final Paint gatePaint;

    public final Paint ringPaint;

    /**
     * Used only to split a fix time into hour, minute and second.
     */
    public final Calendar calendar;

}
