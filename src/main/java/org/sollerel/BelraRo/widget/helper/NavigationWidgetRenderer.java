/*
 * Draws the flight overlay on a rotated map: a sun marker and wind arrow on the screen border,
 * markers for nearby climbs, and the navigation target with its name and distance. addSettings
 * must run first, because it creates the settings that drawOverlay and resolveTargetPosition read
 * and throw on while unset; applyTheme then sizes and colours the labels and the line paint.
 * drawOverlay projects the current position to screen x, y. Border placements are found where a
 * line from that point meets the screen edge: projectBearing handles a bearing (sun, wind, arrow
 * to an on-screen target) and clipLineToRect handles an off-screen climb or target. Paints come
 * from the theme and are recoloured on each use.
 */
package org.sollerel.BelraRo.widget.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;


import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;
import geodesy.ChartView;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.NavigationTarget;
import app.widget.settings.NavigationTargetSetting;
import app.widget.settings.ThermalsCountSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.PositionSample;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.info.WindAlgorithm;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.util.DrawableUtils;
import org.sollerel.BelraRo.util.TextStyle;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class NavigationWidgetRenderer {
    /**
     * Each setting stays null until addSettings assigns it. drawOverlay and resolveTargetPosition
     * throw UninitializedPropertyAccessException when they reach a setting that is still unset.
     */
    public NavigationTargetSetting navTargetSetting;
    public ThermalsCountSetting thermalsSetting;
    public CheckBoxSetting showWindSetting;
    public CheckBoxSetting showSunSetting;
    public CheckBoxSetting useBracketsSetting;
    public CheckBoxSetting navLineSetting;

    public final Paint linePaint;
    /**
     * Reset at the start of every drawOverlay call, before of(...) wraps each climb's altitude
     * text for drawLabel.
     */
    public final LabelLines textHelper = new LabelLines();
    /**
     * Handed to climbTracker.getClimbs; the initializer starts it at ALGO_PARTICLE_DRIFT.
     */
    public WindAlgorithm thermalAlgorithm;
    /**
     * Scratch path, rebuilt with reset() for each half of the target arrow and for its outline.
     */
    public final Path path = new Path();

    // Navigation main target appearance
    public final TextStyle[] navLabels = new TextStyle[]{
            new TextStyle(),
            new TextStyle(),
            new TextStyle(),
    };

    // Label of the wind arrow
    public final TextStyle windLabel = new TextStyle();

    // Thermals (climbs) nearby
    public final TextStyle[] thermalLabels = new TextStyle[8];

    {
        // Fills all eight thermal label slots, so drawOverlay can use thermalLabels[i] for any i
        // below 8 without a null check.
        for (int i = 0; i < 8; i++)
            thermalLabels[i] = new TextStyle();
        thermalAlgorithm = WindAlgorithm.ALGO_PARTICLE_DRIFT;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
    }

    /**
     * Appends the widget's settings in display order and keeps each one in its field. Calling it
     * again replaces the fields with new setting objects.
     */
    public final void addSettings(ArrayList items) {
        items.add(navTargetSetting = new NavigationTargetSetting("nav_target", R.string.widgetSettingsNavigationShowNavigation, NavigationTarget.NONE));
        items.add(useBracketsSetting = new CheckBoxSetting(R.string.widgetSettingsNextTurnpointUseBrackets, 0, "nav_use_brackets", true));
        items.add(navLineSetting = new CheckBoxSetting(R.string.widgetSettingsNavigationLine, 0, "nav_line", false));
        // Null entries mark separators in the list, here between the navigation group and the
        // climb, wind and sun group.
        items.add((WidgetItem) null);
        items.add(thermalsSetting = new ThermalsCountSetting());
        items.add(showWindSetting = new CheckBoxSetting(R.string.widgetSettingsNavigationShowWind, 0, "nav_showWind", true));
        items.add(showSunSetting = new CheckBoxSetting(R.string.widgetSettingsNavigationShowSun, 0, "nav_showSun", false));

        // separator
        items.add((WidgetItem) null);

        WidgetItem wsNavigationTarget = navTargetSetting;
        if (wsNavigationTarget != null) {
            wsNavigationTarget.listener = new NavigationTargetListener(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_wsNavigationTarget");
            throw null;
        }
    }

    public final void drawOverlay(
            Canvas canvas,
            GaugeRenderer theme,
            DrawState fa,
            int w,
            int h,
            ChartView proj,
            FixProcessor info
    ) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(theme, "theme");
        Intrinsics.checkNotNullParameter(fa, "fa");
        Intrinsics.checkNotNullParameter(proj, "proj");
        Intrinsics.checkNotNullParameter(info, "info");

        // The same LabelLines is used on every frame, so it is cleared once per call before the
        // climb labels below use it.
        textHelper.reset();
        TaskNavigation nav = TaskManager.active.target;
        SensorsLocation gp = info.getCurrentFix();
        double screenBearing = proj.rotation;

        // Without a current position nothing is drawn, not even the navigation target.
        if (gp != null) {
            long now = gp.time;
            LonLat ll = gp.coord;
            PlanarPoint v = ll.toPlanar();
            float x = proj.projectX(v);
            float y = proj.projectY(v);
            PressureInfo wind = info.windEstimator.getWind();

            Paint paintFill = theme.solidPaint;

            Paint paintStrokeAA = theme.strokePaint;

            // Sun and wind markers need the own position on screen, edges included; climbs and the
            // target below are drawn either way.
            if (x >= 0.0f && x <= w && y >= 0.0f && y <= h) {
                if (showSunSetting == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_wsShowSun");
                    throw null;
                }
                if (showSunSetting.checked) {
                    double lon = ll.lon;
                    double lat = ll.lat;

                    long j = DrawableUtils.lastSunUpdate;
                    // The sun is recomputed once at least 30000 units of gp.time have passed since
                    // the last update, or when time has gone backwards. For example, a last update
                    // at 100000 is reused at 120000 and refreshed at 130000.
                    if (now - j >= 30000 || now < j) {
                        DrawableUtils.updateSun(lon, lat, now);
                        DrawableUtils.lastSunUpdate = now;
                    }
                    // The marker is shown only while sunElevation is zero or above.
                    if (DrawableUtils.sunElevation >= 0.0d) {
                        double lon2 = ll.lon;
                        double lat2 = ll.lat;
                        long j2 = DrawableUtils.lastSunUpdate;
                        if (now - j2 >= 30000 || now < j2) {
                            DrawableUtils.updateSun(lon2, lat2, now);
                            DrawableUtils.lastSunUpdate = now;
                        }
                        // Adding the map rotation turns the sun azimuth into a screen bearing for
                        // projectBearing, where 0 points up.
                        double sunAz = DrawableUtils.sunAzimuth + screenBearing;
                        float f = theme.strokeUnit;
                        float brad = 1.5f * f;

                        // Margin 0 puts the circle centre exactly on the border, so part of the
                        // circle lies off screen. A null result, for example when x or y is
                        // exactly 0, skips the marker.
                        EdgePoint edge = NavigationWidgetRenderer.projectBearing(w, h, 0, x, y, sunAz);
                        if (edge != null) {
                            paintFill.setColor(theme.colorGlow);
                            float fx2 = edge.posX;
                            float fy2 = edge.posY;
                            canvas.drawCircle(fx2, fy2, brad, paintFill);
                            paintStrokeAA.setStrokeWidth(2.0f);
                            paintStrokeAA.setColor(ColorTools.shade(theme.colorGlow));
                            canvas.drawCircle(fx2, fy2, brad, paintStrokeAA);
                        }
                    }
                }
                if (showWindSetting == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_wsShowWind");
                    throw null;
                }
                if (showWindSetting.checked) {
                    double windSpeed = wind.speed;
                    // Only a positive wind speed gets an arrow.
                    if (windSpeed > 0.0d) {
                        double windAz = screenBearing + wind.direction;
                        // Half-length of the arrow, cut to a whole number: strokeUnit 10.4 gives
                        // (int) 20.8 = 20.
                        float lengthF = (int) (theme.strokeUnit * 2.0f);
                        double azRad = (float) (0.017453292519943295d * windAz);
                        float len = lengthF;
                        // Screen vector of length len along windAz. The cosine is negated because
                        // screen y grows downward, so bearing 0 gives (0, -len), pointing up.
                        float dx = (float) Math.sin(azRad) * len;
                        float dy = -len * (float) Math.cos(azRad);
                        // Inset by the half-length so the shaft, which reaches len beyond the
                        // border point, stays on screen.
                        EdgePoint edge = projectBearing(w, h, (int) lengthF, x, y, windAz);
                        if (edge != null) {
                            // The shaft runs from edge - d to edge + d, with the head at (arrowX1,
                            // arrowY1), the end toward the own position, so the arrow points
                            // opposite to windAz. The barbs end 0.2 of d from the border point and
                            // half of len to each side. With len 20 the shaft is 40 long, and each
                            // barb ends 16 back from the tip and 10 off the shaft.
                            float arrowX2 = edge.posX + dx;
                            float arrowY2 = edge.posY + dy;
                            float arrowX1 = edge.posX - dx;
                            float arrowY1 = edge.posY - dy;
                            float edgeX2 = edge.posX - (0.2f * dx);
                            float offX = edgeX2 - (dy * 0.5f);
                            float edgeY2 = edge.posY - (0.2f * dy);
                            float offY = (dx * 0.5f) + edgeY2;
                            float edgeX1 = edgeX2 + (dy * 0.5f);
                            float edgeY1 = edgeY2 - (dx * 0.5f);

                            // Each line is drawn twice, wide in colorPrimary and then narrower in
                            // colorHint on top, which leaves a rim of the first colour around the
                            // second.
                            Paint pStroke = theme.roundCapPaint;
                            pStroke.setStrokeWidth(0.7f * theme.strokeUnit);
                            pStroke.setColor(theme.colorPrimary);
                            canvas.drawLine(arrowX1, arrowY1, arrowX2, arrowY2, pStroke);
                            canvas.drawLine(arrowX1, arrowY1, offX, offY, pStroke);
                            canvas.drawLine(arrowX1, arrowY1, edgeX1, edgeY1, pStroke);
                            pStroke.setStrokeWidth(theme.strokeUnit * 0.5f);
                            pStroke.setColor(theme.colorHint);
                            canvas.drawLine(arrowX1, arrowY1, arrowX2, arrowY2, pStroke);
                            canvas.drawLine(arrowX1, arrowY1, offX, offY, pStroke);
                            canvas.drawLine(arrowX1, arrowY1, edgeX1, edgeY1, pStroke);

                            String ws = UnitFormatter2.windSpeedFormatter.format(windSpeed, false);
                            fa.drawLabel((int) edge.posX, (int) edge.posY, (int) len, new String[]{ws}, windLabel);
                        }
                    }
                }
            }

            // Climbs (thermals) in the vicinity
            if (thermalsSetting == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_wsShowThermals");
                throw null;
            }
            int shownClimbsCount = thermalsSetting.value;
            Paint paintFillAA = theme.circlePaint;
            // A count of 0 or less turns the climb markers off.
            if (shownClimbsCount > 0) {
                WindAlgorithm algo = thermalAlgorithm;
                ArrayList climbs = info.climbTracker.getClimbs(now, algo);
                if (thermalsSetting != null) {
                    // Shows at most the configured count, and no more than the climbs returned,
                    // taking the first showCount in the order getClimbs gives. Each index also
                    // picks one of the eight thermalLabels styles, so showCount has to stay at or
                    // below 8.
                    int showCount = Math.min(thermalsSetting.value, climbs.size());
                    for (int i = 0; i < showCount; i++) {
                        PositionSample t = (PositionSample) climbs.get(i);
                        TextStyle spanStyle = thermalLabels[i];
                        PlanarPoint pp = t.position;
                        Intrinsics.checkNotNullExpressionValue(pp, "t.gg");
                        float ix = proj.projectX(pp);
                        pp = t.position;
                        Intrinsics.checkNotNullExpressionValue(pp, "t.gg");
                        float iy = proj.projectY(pp);
                        float scale = theme.strokeUnit;
                        // Integer marker radius: strokeUnit 10 gives (int) 4.0 = 4, while
                        // strokeUnit 2 gives (int) 0.8 = 0, a zero-size circle.
                        int radius = (int) (0.4f * scale);
                        boolean st = ix >= 0.0f && ix <= w && iy >= 0.0f && iy <= h;
                        double alt = t.altitude;
                        // ORing -16777216 sets the alpha byte to 0xFF, so the heat colour is
                        // opaque. The derived colours go into this slot's own style and stay there
                        // until the slot is used again.
                        int color = GaugeRenderer.heatColor(alt, 1.0d) | -16777216;
                        spanStyle.color = theme.getOutlineColor(color);
                        spanStyle.outlineColor = theme.getDimColor(color);
                        String altStr = UnitFormatter2.altitudeFormatter.format(alt, false);
                        // On screen: a ring in the outline colour, then a filled disc of the same
                        // radius over it, so only the outer half of the stroke shows.
                        if (st) {
                            Intrinsics.checkNotNullExpressionValue(paintStrokeAA, "theme.paintStrokeAA");
                            paintStrokeAA.setColor(spanStyle.outlineColor);
                            paintStrokeAA.setStrokeWidth(0.3f * scale);
                            canvas.drawCircle(ix, iy, (float) radius, paintStrokeAA);
                            Intrinsics.checkNotNullExpressionValue(paintFillAA, "theme.paintFillAA");
                            paintFillAA.setColor(spanStyle.color);
                            canvas.drawCircle(ix, iy, (float) radius, paintFillAA);
                            fa.drawLabel((int) ix, (int) iy, radius, textHelper.of(altStr), spanStyle);
                        } else {
                            // Off screen: the marker sits where the line from the own position to
                            // the climb leaves the area inset by radius. It is drawn as two rings,
                            // a wide one in the outline colour under a narrow one in the fill
                            // colour, with no disc. A null result skips the climb.
                            EdgePoint edge = NavigationWidgetRenderer.clipLineToRect(w, h, radius, x, y, ix, iy);
                            if (edge != null) {
                                Intrinsics.checkNotNullExpressionValue(paintStrokeAA, "theme.paintStrokeAA");
                                paintStrokeAA.setColor(spanStyle.outlineColor);
                                paintStrokeAA.setStrokeWidth(0.6f * scale);
                                canvas.drawCircle(edge.posX, edge.posY, (float) radius, paintStrokeAA);
                                paintStrokeAA.setColor(spanStyle.color);
                                paintStrokeAA.setStrokeWidth(0.3f * scale);
                                canvas.drawCircle(edge.posX, edge.posY, (float) radius, paintStrokeAA);
                                fa.drawLabel((int) edge.posX, (int) edge.posY, radius, textHelper.of(altStr), spanStyle);
                            }
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_wsShowThermals");
                    throw null;
                }
            }

            // tp is null when there is no active target or when resolveTargetPosition returns null
            // for ordinal 3; in that case nothing of the target is drawn.
            LonLat tp = nav != null ? resolveTargetPosition(nav) : null;
            if (tp != null) {
                double targetDistance;
                if (navTargetSetting != null) {
                    int sc = ((NavigationTarget) navTargetSetting.name2).ordinal();
                    // Ordinal 2 subtracts nextWaypointRadius, matching the point
                    // resolveTargetPosition moves that far back from the waypoint; for example
                    // 5000 to the turnpoint with radius 400 shows 4600. Other ordinals cannot
                    // reach this switch, because resolveTargetPosition already threw for them
                    // above.
                    targetDistance = switch (sc) {
                        case 0 -> nav.distanceToNextTurnpoint;
                        case 1 -> nav.distanceToOptimalTP;
                        case 2 ->
                                nav.distanceToNextTurnpoint - nav.nextWaypointRadius;
                        case 3 -> nav.distanceToNextTurnpoint;
                        default -> nav.distanceToNextTurnpoint;
                    };
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_wsNavigationTarget");
                    throw null;
                }
                PlanarPoint pp = tp.toPlanar();
                float tx = proj.projectX(pp);
                float ty = proj.projectY(pp);
                float scale = theme.strokeUnit;
                boolean st = tx >= 0.0f && tx <= w && ty >= 0.0f && ty <= h;
                ColorKind roleColor = ColorKind.COLOR_MAP_NAVIGATION;
                // A waypoint colour of 0 means the navigation role colours; any other value
                // colours the first label line from that value. Only labels[0], the name line,
                // changes here, while the other lines keep the colours applyTheme gave them.
                int nc = nav.nextWaypointColor;

                TextStyle[] labels = navLabels;
                if (nc == 0) {
                    labels[0].color = theme.getColorForRole(roleColor);
                    labels[0].outlineColor = theme.getRoleTextColor(roleColor);
                } else {
                    labels[0].color = theme.getTextColor(nc);
                    labels[0].outlineColor = theme.getContrastColor(nav.nextWaypointColor);
                }

                String distanceText;
                if (navTargetSetting != null) {
                    // With brackets on, navTargetSetting.decorate wraps the formatted distance
                    // before it becomes the second label line.
                    distanceText = UnitFormatter2.distanceFormatter.formatValue(targetDistance).toString();
                    if (useBracketsSetting == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_wsUseBrackets");
                        throw null;
                    }
                    if (useBracketsSetting.checked)
                        distanceText = navTargetSetting.decorate(distanceText);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_wsNavigationTarget");
                    throw null;
                }
                Intrinsics.checkNotNullExpressionValue(distanceText, "distance");

                // An empty distance string leaves only the waypoint name.
                String[] labelLines = distanceText.length() > 0 ?
                        new String[]{nav.nextWaypoint.name, distanceText} :
                        new String[]{nav.nextWaypoint.name};

                // An on-screen target gets a dot of radius 0.6 stroke units, with its labels
                // offset by 2 stroke units; an off-screen one is labelled at the border further
                // down.
                if (st) {
                    Intrinsics.checkNotNullExpressionValue(paintFillAA, "theme.paintFillAA");
                    paintFillAA.setColor(theme.getColorForRole(roleColor));
                    paintFillAA.setStrokeWidth(0.3f * scale);
                    canvas.drawCircle(tx, ty, 0.6f * scale, paintFillAA);
                    fa.drawLabels((int) tx, (int) ty, (int) (scale * 2), -1, labelLines, null, navLabels, null, true);
                }

                int radius = (int) (2.0f * scale);
                if (navLineSetting == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_wsShowNavigLine");
                    throw null;
                }
                // In line mode an on-screen target is joined straight to the own position.
                // Otherwise the line is cut where it leaves the screen (margin 0), and the labels
                // move to that point.
                if (navLineSetting.checked) {
                    if (st) {
                        canvas.drawLine(tx, ty, x, y, linePaint);
                    } else {
                        EdgePoint edge = clipLineToRect(w, h, 0, x, y, tx, ty);
                        if (edge != null) {
                            canvas.drawLine(x, y, edge.posX, edge.posY, linePaint);
                            fa.drawLabels((int) edge.posX, (int) edge.posY, radius, -1, labelLines, null, navLabels, null, true);
                        }
                    }
                } else {
                    EdgePoint edge;
                    if (st) {
                        // Screen bearing from the own position to the target, 0 up and clockwise
                        // positive, as atan2(dx, -dy) in degrees. It comes from projected points,
                        // so the map rotation is already included.
                        double azToTargetDeg = (float) Math.atan2(tx - x, y - ty) * 57.29577951308232d;
                        edge = projectBearing(w, h, radius, x, y, azToTargetDeg);
                    } else {
                        edge = clipLineToRect(w, h, radius, x, y, tx, ty);
                    }
                    if (edge != null) {
                        if (st) {
                            float idx = edge.posX - tx;
                            float idy = edge.posY - ty;
                            float relptest = radius + 1.5f * scale;
                            // When the target is on screen and the arrow point lies within radius
                            // + 1.5 stroke units of it, no arrow is drawn. With strokeUnit 10 the
                            // limit is 20 + 15 = 35, so a point 30 away is skipped. This return
                            // leaves drawOverlay entirely, so anything placed after the arrow
                            // would be skipped as well.
                            if (!(idx * idx + idy * idy > relptest * relptest)) {
                                return;
                            }
                        }
                        // azTo uses ty - y, so its sine and cosine are the screen x and y of the
                        // unit direction to the target. The tip px1 lies radius ahead of the
                        // border point, px2 and px3 lie radius away at 2.2 radians to either side,
                        // and px0 lies 0.4 radius behind, forming a notched head. With radius 20
                        // the notch sits 8 behind the point.
                        float azTo = (float) Math.atan2(tx - x, ty - y);
                        float sAzTo = (float) Math.sin((double) azTo);
                        float cAzTo = (float) Math.cos((double) azTo);
                        float px1 = edge.posX + ((float) radius) * sAzTo;
                        float py1 = edge.posY + ((float) radius) * cAzTo;
                        float px2 = edge.posX + ((float) radius) * ((float) Math.sin((double) (azTo - 2.2f)));
                        float py2 = edge.posY + ((float) radius) * ((float) Math.cos((double) (azTo - 2.2f)));
                        float px0 = edge.posX - ((float) radius) * 0.4f * sAzTo;
                        float py0 = edge.posY - ((float) radius) * 0.4f * cAzTo;
                        float px3 = edge.posX + ((float) radius) * ((float) Math.sin((double) (2.2f + azTo)));
                        float py3 = edge.posY + ((float) radius) * ((float) Math.cos((double) (azTo + 2.2f)));

                        // The arrow is split along the tip-to-notch line: the px2 half is filled
                        // in the role colour and the px3 half in its shaded tone.
                        path.reset();
                        path.moveTo(px1, py1);
                        path.lineTo(px2, py2);
                        path.lineTo(px0, py0);
                        path.close();
                        Intrinsics.checkNotNullExpressionValue(paintFill, "theme.paintFill");
                        paintFill.setColor(theme.getColorForRole(roleColor));
                        canvas.drawPath(path, paintFill);

                        path.reset();
                        path.moveTo(px1, py1);
                        path.lineTo(px3, py3);
                        path.lineTo(px0, py0);
                        path.close();
                        int ff = theme.getColorForRole(roleColor);
                        paintFill.setColor(ColorTools.shade(ff));
                        canvas.drawPath(path, paintFill);

                        Intrinsics.checkNotNullExpressionValue(paintStrokeAA, "theme.paintStrokeAA");
                        paintStrokeAA.setColor(theme.colorPrimary);
                        paintStrokeAA.setStrokeWidth(1.0f);

                        // A 1-wide colorPrimary outline of the whole four-point shape is drawn
                        // over both halves.
                        path.reset();
                        path.moveTo(px1, py1);
                        path.lineTo(px2, py2);
                        path.lineTo(px0, py0);
                        path.lineTo(px3, py3);
                        path.close();
                        canvas.drawPath(path, paintStrokeAA);

                        // Labels go beside the arrow only for an off-screen target, because an
                        // on-screen one was already labelled at its dot.
                        if (!st) {
                            fa.drawLabels((int) edge.posX, (int) edge.posY, radius, -1, labelLines, null, navLabels, null, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the selected target ordinal to a position: 0 gives the next waypoint, 1 the optimal
     * point, 2 a point offset from the waypoint, and 3 null. Throws
     * UninitializedPropertyAccessException before addSettings has run and
     * NoWhenBranchMatchedException for any other ordinal.
     */
    public final LonLat resolveTargetPosition(
            TaskNavigation nav
    ) {
        LonLat targetCoord = null;
        if (navTargetSetting != null) {
            int sc = ((NavigationTarget) navTargetSetting.name2).ordinal();
            switch (sc) {
                case 0:
                    targetCoord = nav.nextWaypoint.coord;
                    break;
                case 1:
                    targetCoord = nav.optimalPoint;
                    break;
                case 2:
                    Waypoint nextWaypoint = nav.nextWaypoint;
                    // Steps nextWaypointRadius from the waypoint along course + 180, the reverse
                    // of nav.course.
                    targetCoord = nextWaypoint.coord.destination(nav.course + 180, nav.nextWaypointRadius, 2);
                    break;
                case 3:
                    targetCoord = null;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_wsNavigationTarget");
            throw null;
        }
        return targetCoord;
    }

    /**
     * Return the point lying on a valid overlay border (of the margin-th next inside it)
     */
    public static EdgePoint projectBearing(
            int width,
            int height,
            int margin,
            float x,
            float y,
            double bearingDegrees
    ) {
        EdgePoint result;
        // A ray of length 2 * (width + height) is longer than the screen diagonal, so its far end
        // always lies outside and clipLineToRect finds where it leaves. For example, 400 x 800
        // gives 2400, against a diagonal of about 894.
        float r = (float) (width + height) * 2.0f;
        // A start with x or y of 0 or less, or beyond width or height, returns null; the left and
        // top tests are strict while right and bottom include the edge.
        if (x > 0.0f && x <= ((float) width) && y > 0.0f && y <= ((float) height)) {
            double bearingRad = bearingDegrees * 0.017453292519943295;
            result = clipLineToRect(
                    width, height, margin, x, y,
                    (float) (x + (r * Math.sin(bearingRad))),
                    (float) (y - (r * Math.cos(bearingRad)))
            );
        } else
            result = null;
        return result;
    }

    /**
     * Crossing of the segment (x0, y0)-(x1, y1) with the border of the area inset by margin,
     * or null when the segment does not leave through a side
     */
    public static EdgePoint clipLineToRect(
            int width,
            int height,
            int margin,
            float x0,
            float y0,
            float x1,
            float y1
    ) {
        // Tests the left, right, top and bottom inset lines in that order and returns the first
        // crossing. A side counts only when the segment passes it going outward, by strict
        // inequalities, so a segment ending exactly on a side or coming in from outside gives null
        // for that side. The strict test also keeps dx or dy non-zero wherever it is divided by.
        float dx = x1 - x0;
        float dy = y1 - y0;
        // w and h are the right and bottom inset lines: width 400 with margin 20 leaves x from 20
        // to 380.
        int w = width - margin;
        int h = height - margin;
        EdgePoint pb = null;
        if (x1 < margin && margin < x0) {
            float yv = y0 + ((margin - x0) * dy / dx);
            // The crossing counts only between the top and bottom inset lines; past them the top
            // or bottom tests below decide.
            if (margin <= yv && yv <= h)
                pb = new EdgePoint(margin, yv);
        }
        if (pb == null && x0 < w && w < x1) {
            float yv2 = y0 + ((w - x0) * dy / dx);
            if (margin <= yv2 && yv2 <= h)
                pb = new EdgePoint(w, yv2);
        }
        if (pb == null && y1 < margin && margin < y0) {
            float xv = x0 + ((margin - y0) * dx / dy);
            if (margin <= xv && xv <= w)
                pb = new EdgePoint(xv, margin);
        }
        // For example, width 400, height 800, margin 20, from (200, 400) to (300, 1400): the left,
        // right and top tests fail, and bottom h = 780 gives xv = 200 + 380 * 100 / 1000 = 238, so
        // the result is (238, 780).
        if (pb == null && y0 < h && h < y1) {
            float xv2 = x0 + ((h - y0) * dx / dy);
            if (margin <= xv2 && xv2 <= w)
                pb = new EdgePoint(xv2, h);
        }
        return pb;
    }

    /**
     * Label sizes scale with strokeUnit and textScale. With strokeUnit 10 and textScale 1 this
     * gives 25 for the first two navigation lines, 20 for the third, 25 for wind and 15 for
     * climbs.
     */
    public final void applyTheme(GaugeRenderer theme, final float textScale, final float strokeWidth) {
        Intrinsics.checkNotNullParameter(theme, "theme");
        float scale = theme.strokeUnit;
        linePaint.setColor(theme.colorHighlight);
        // The line width follows strokeWidth alone, not strokeUnit: strokeWidth 1.5 gives 6.
        linePaint.setStrokeWidth(4 * strokeWidth);

        navLabels[0].setOutlinedStyle(Typeface.DEFAULT_BOLD, 2.5f * scale * textScale,
                theme.getColorForRole(ColorKind.COLOR_MAP_NAVIGATION),
                theme.getRoleTextColor(ColorKind.COLOR_MAP_NAVIGATION)
        );
        navLabels[1].setOutlinedStyle(Typeface.DEFAULT_BOLD, 2.5f * scale * textScale,
                theme.getColorForRole(ColorKind.COLOR_MAP_NAVIGATION),
                theme.getRoleTextColor(ColorKind.COLOR_MAP_NAVIGATION)
        );
        navLabels[2].setOutlinedStyle(Typeface.DEFAULT_BOLD, 2.0f * scale * textScale,
                theme.getColorForRole(ColorKind.COLOR_MAP_NAVIGATION),
                theme.getRoleTextColor(ColorKind.COLOR_MAP_NAVIGATION)
        );
        windLabel.setOutlinedStyle(Typeface.DEFAULT_BOLD, 2.5f * scale * textScale,
                theme.colorHint, theme.colorPrimary
        );
        for (int i = 0; i < 8; i++) {
            // The zero colours here are overwritten by drawOverlay, which sets color and
            // outlineColor on each style before drawing its climb label.
            thermalLabels[i].setOutlinedStyle(Typeface.DEFAULT_BOLD, 1.5f * scale * textScale, 0, 0);
        }
    }
}
