/*
 * Draws obstacle outlines, up to five altitude labels and an optional red warning polygon onto the
 * map canvas. drawAirspaces strokes each obstacle found in the view's corner bounds, using a path
 * the cache builds into the shared airspacePath. At deeper zoom it then finds each obstacle's
 * boundary point nearest the map centre, sorts those points by altitude and labels the lowest
 * five. All strokes use the theme's shared strokePaint, whose width and colour this method
 * overwrites. applyTheme sets lineWidthScale and the label styles, so it has to run before drawing
 * for them to apply.
 */
package org.sollerel.BelraRo.widget.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import app.widget.draw.GaugeRenderer;
import geodesy.ChartView;
import geodesy.Geodesy;
import geodesy.PlanarPoint;
import org.sollerel.BelraRo.airspace.SpatialIndex;
import kotlin.Pair;

import org.sollerel.BelraRo.airspace.BoundaryPoint;
import org.sollerel.BelraRo.airspace.Obstacle;
import org.sollerel.BelraRo.airspace.ObstacleAlerts;
import org.sollerel.BelraRo.airspace.PolygonArea;
import org.sollerel.BelraRo.airspace.SegmentTreeNode;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.TextStyle;

public final class AirspaceOverlayRenderer {
    public final Path airspacePath = new Path();
    public final TextStyle airspaceLabel = new TextStyle();
    public final Paint labelPaint = new Paint();
    public float lineWidthScale = 1.0f;

    public final void drawAirspaces(
            Canvas canvas,
            GaugeRenderer theme,
            ChartView proj,
            AirspacePathCache cache,
            DrawState fa,
            boolean minimalStyle
    ) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(theme, "theme");
        Intrinsics.checkNotNullParameter(proj, "proj");
        Intrinsics.checkNotNullParameter(cache, "cache");
        Intrinsics.checkNotNullParameter(fa, "fa");
        Paint paintStrokeAA = theme.strokePaint;
        // Minimal style draws a thicker line: with strokeUnit 4 and lineWidthScale 1 the width is
        // 0.5*1*4 = 2, against 0.2*1*4 = 0.8 otherwise.
        float defaultWidth = minimalStyle ? 0.5f : 0.2f;
        paintStrokeAA.setStrokeWidth(defaultWidth * lineWidthScale * theme.strokeUnit);
        paintStrokeAA.setColor(GaugeRenderer.colorMagenta);

        // Outlines appear only at zoomIndex 27 and above, while labels need more than 30, so zoom
        // 28 to 30 shows outlines without labels.
        if (proj.zoomIndex >= 27) {
            SpatialIndex obstacleIndex = ObstacleAlerts.obstacleIndex;
            ArrayList<Obstacle> vis = ObstacleAlerts.searchObstacles(proj.getCornerBounds());

            for (Obstacle obstacle : vis) {
                Path p = cache.getPath(proj, obstacle, airspacePath);
                canvas.drawPath(p, paintStrokeAA);
            }

            boolean showAirspaceLabels = (Boolean) AppConfig.showAirspaceLabels.get();
            if (showAirspaceLabels && proj.zoomIndex > 30) {
                PlanarPoint mapCenter = proj.getCenter();
                List<Pair<Obstacle, BoundaryPoint>> obs1 = new ArrayList<>();
                for (Obstacle obstacle : vis) {
                    double y = mapCenter.y;
                    // The search radius is ten thousand times the value Geodesy gives for 1.0 at
                    // the latitude of the centre's Mercator y. It depends only on the map centre,
                    // so every obstacle is searched with the same radius.
                    double maxDistance = Geodesy.metersToLonDegrees(Geodesy.mercatorYToLat(y), 1.0d) * 10000.0d;
                    BoundaryPoint obsSide = ((SegmentTreeNode) obstacle.segmentTree.getValue())
                            .findNearest(mapCenter.x, y, maxDistance);
                    if (obsSide != null)
                        obs1.add(new Pair<>(obstacle, obsSide));
                }
                // Sorted by ascending altitude of the nearest point and cut to five, so the five
                // lowest win; with fewer candidates all of them are kept.
                List<Pair<Obstacle, BoundaryPoint>> obs2 = CollectionsKt.sortedWith(obs1,
                        Comparator.comparingDouble(pair -> pair.getSecond().altitude));
                List<Pair<Obstacle, BoundaryPoint>> obs3 = CollectionsKt.take(obs2, 5);
                for (Pair<Obstacle, BoundaryPoint> op : obs3) {
                    Obstacle obstacle = op.getFirst();
                    BoundaryPoint sidePoint = op.getSecond();
                    String topText = (String) obstacle.topAmslHeight.getValue();
                    // An empty top-height text gets no label, and the nearest point must itself
                    // lie inside the corner bounds, because it can fall outside the view.
                    if (topText.length() > 0)
                        if (proj.getCornerBounds().containsXY(sidePoint.position.x, sidePoint.position.y))
                            fa.drawLabelAt(sidePoint.position, proj, new String[]{topText}, airspaceLabel, labelPaint);
                }
            }
        }

        if ((Boolean) AppConfig.showWarningArea.get()) {
            paintStrokeAA.setColor(Color.RED);
            PolygonArea area = ObstacleAlerts.warningArea;
            if (area != null) {
                Path p = airspacePath;
                p.rewind();
                List<PlanarPoint> points = area.vertices;
                // The path starts at the first vertex, so the area needs at least one vertex,
                // since get(0) throws on an empty list. The loop then visits every vertex, the
                // first one included, and close() joins the last vertex back to the start.
                p.moveTo(proj.projectX(points.get(0)), proj.projectY(points.get(0)));
                for (PlanarPoint point : points) {
                    p.lineTo(proj.projectX(point), proj.projectY(point));
                }
                p.close();
                canvas.drawPath(p, paintStrokeAA);
            }
        }
    }

    /**
     * Stores the line scale read by drawAirspaces and styles the labels, whose size is 2.1 stroke
     * units times textScale; for example strokeUnit 10 and textScale 1 give 21.
     */
    public final void applyTheme(GaugeRenderer theme, float textScale, float lineWidth) {
        Intrinsics.checkNotNullParameter(theme, "theme");
        lineWidthScale = lineWidth;
        int textColor = theme.getTextColor(-1);
        airspaceLabel.setOutlinedStyle(
                Typeface.DEFAULT, theme.strokeUnit * 2.1f * textScale, textColor, theme.getContrastColor(-1)
        );
        labelPaint.setColor(textColor);
        labelPaint.setStrokeWidth(1.0f);
    }
}
