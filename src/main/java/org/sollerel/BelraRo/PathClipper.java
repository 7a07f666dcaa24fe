/*
 * Serves three different uses, chosen by the constructor: wrapping a DrawState, clipping screen
 * paths against a rectangle, and formatting a geographic position as compact text. The Rect
 * constructor stores the clip bounds in left, top, right and bottom and an array of four ClipEdge
 * boundaries in payload, and computeOutcode and buildPath read both. buildPath casts payload to
 * ClipBoundary[], so it needs an instance built that way. The position constructor instead puts a
 * String in payload and reuses the four int fields for minute values.
 */
package org.sollerel.BelraRo;

import android.graphics.Path;
import android.graphics.Rect;

import java.util.List;
import java.util.Locale;

import geodesy.ChartView;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import org.sollerel.BelraRo.widget.helper.ClipBoundary;
import org.sollerel.BelraRo.widget.helper.ClipEdge;
import org.sollerel.BelraRo.widget.helper.ClipPoint;
import org.sollerel.BelraRo.widget.helper.DrawState;
import org.sollerel.BelraRo.widget.helper.ScreenPoint;

import kotlin.Pair;

public final class PathClipper {
    /**
     * Its type depends on the constructor: a DrawState, a four-element ClipBoundary array, or the
     * formatted position String.
     */
    public final Object payload;


    public PathClipper(DrawState drawState) {
        payload = drawState;
    }

    // Cohen-Sutherland outcode of a point against the clip rectangle
    public static int computeOutcode(PathClipper clipper, float x, float y) {
        // Bits are 1 for left, 2 for right, 4 for above top and 8 for below bottom. A point left
        // of and below the window gets 1 + 8 = 9, 0 means inside, and points exactly on a bound
        // count as inside.
        int code = 0;

        if (x < clipper.left)
            // to the left of clip window
            code += 1;
        else if (x > clipper.right)
            // to the right of clip window
            code += 2;
        if (y < clipper.top)
            // past the top edge of clip window
            code += 4;
        else if (y > clipper.bottom)
            // past the bottom edge of clip window
            code += 8;

        return code;
    }

    // Builds a screen path reusing preallocated path from the provided coordinates and clipping them
    public void buildPath(ChartView chartView, List<PlanarPoint> planarPoints, Path path, boolean closed) {
        float lastX, lastY, x, y;
        Pair<ClipPoint, ClipPoint> clippedPoints;

        path.rewind();
        path.rewind();
        // With fewer than two points the path stays empty.
        if (planarPoints.size() < 2) return;

        // Current point and the previously visited one, in screen coordinates
        ScreenPoint cliStart = new ScreenPoint(this);
        ScreenPoint cliEnd;

        // For a closed path the previous point starts as the last point, so the first segment is
        // the closing edge; for an open path it starts as the first point itself, which makes the
        // first segment zero-length.
        if (closed)
            cliEnd = new ScreenPoint(this, chartView, planarPoints.get(planarPoints.size()-1));
        else
            cliEnd = new ScreenPoint(this, chartView, planarPoints.get(0));

        // first turns the first emitted point into a moveTo, and lastX/lastY track the last
        // emitted point so that repeated coordinates add no zero-length lineTo.
        boolean first = true;
        lastX = lastY = 0;
        for (PlanarPoint planarPoint : planarPoints) {
            // cliStart is reused for every point, while cliEnd holds a copy of the previous
            // point's coordinates and outcode.
            cliStart.x = chartView.projectX(planarPoint);
            cliStart.y = chartView.projectY(planarPoint);
            cliStart.code = computeOutcode(cliStart.grid, cliStart.x, cliStart.y);

            // New segment is completely inside the clip window
            if ((cliStart.code == cliEnd.code) && (cliStart.code == 0)) {
                // Both ends are inside, so only the current point is added; the previous end was
                // added on the earlier pass.
                x = cliStart.x;
                y = cliStart.y;
                if (first) {
                    first = false;
                    path.moveTo(x, y);
                } else if ((lastX != x) || (lastY != y)){
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            // Need to clip complex segment
            else if (cliStart.code != cliEnd.code) {
                // Differing outcodes mean the segment crosses a boundary. The pair is ordered
                // previous point then current point, and only boundaries whose a field shares a
                // bit with either outcode are applied.
                clippedPoints = new Pair<>(new ClipPoint(cliEnd), new ClipPoint(cliStart));
                for(ClipBoundary edge : (ClipBoundary[]) payload) {
                    if ((edge.a & (cliStart.code | cliEnd.code)) != 0) {
                        ClipPoint clippedStart = clippedPoints.getFirst();
                        ClipPoint clippedEnd = clippedPoints.getSecond();
                        boolean startInside = edge.c(clippedStart);
                        boolean endInside = edge.c(clippedEnd);
                        if (!startInside && endInside)
                            clippedStart = edge.d(clippedStart, clippedEnd);
                        else if (startInside && !endInside)
                            clippedEnd = edge.d(clippedStart, clippedEnd);
                        else if (!startInside && !endInside) {
                            clippedStart = edge.e(clippedStart);
                            clippedEnd = edge.e(clippedEnd);
                        }
                        clippedPoints = new Pair<>(clippedStart, clippedEnd);
                    }
                }
                // Adds the clipped start and then the clipped end, skipping each one that equals
                // the point before it; lastX/lastY end at the clipped end.
                x = clippedPoints.getFirst().x;
                y = clippedPoints.getFirst().y;
                if (first) {
                    first = false;
                    path.moveTo(x, y);
                } else if ((lastX != x) || (lastY != y)){
                    path.lineTo(x, y);
                }
                lastX = clippedPoints.getSecond().x;
                lastY = clippedPoints.getSecond().y;
                if (first) {
                    first = false;
                    path.moveTo(lastX, lastY);
                } else if ((x != lastX) || (y != lastY)){
                    path.lineTo(lastX, lastY);
                }
            }
            // No work needed for the rest of the cases
            cliEnd.x = cliStart.x;
            cliEnd.y = cliStart.y;
            cliEnd.code = cliStart.code;
        }
        // Closing joins the last emitted point back to the first moveTo.
        if (closed) path.close();
    }

    // Constructor to clip simple edges
    public PathClipper(Rect rect) {
        left = rect.left;
        right = rect.right;
        top = rect.top;
        bottom = rect.bottom;
        // Edge order matches the outcode bits: left 1, right 2, top 4, bottom 8. The last argument
        // is 1 for the x bounds and 0 for the y bounds.
        this.payload = new ClipBoundary[]{
                new ClipEdge(this, rect.left, (1 << 0), 1),
                new ClipEdge(this, rect.right, (1 << 1), 1),
                new ClipEdge(this, rect.top, (1 << 2), 0),
                new ClipEdge(this, rect.bottom, (1 << 3), 0)};
    }

    /**
     * Clip bounds for the Rect constructor; the position constructor stores minute values here,
     * and the DrawState constructor leaves them 0.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;

    // Formats the position as degrees and decimal minutes with hemisphere letters
    public PathClipper(LonLat position, boolean higherPrecision) {
        double lat = position.lat;
        double lon = position.lon;
        int ns = 'N';
        int ew = 'E';
        // Signs become hemisphere letters, so the numbers that get formatted are never negative.
        if (lat < 0) {
            lat = -lat;
            ns = 'S';

        }
        if (lon < 0) {
            lon = -lon;
            ew = 'W';
        }
        if (higherPrecision) {
            // The fraction of a degree times 600000 gives ten-thousandths of a minute: for lat
            // 0.123456, 0.123456 * 600000 = 74073.6, rounded to 74074. The string gets 74074 / 10
            // = 7407, left keeps the dropped digit 4, and right gets 740.
            int lati = (int) Math.floor(lat);
            int lati100000 = (int) Math.round((lat - lati) * 600000);
            int loni = (int) Math.floor(lon);
            int loni100000 = (int) Math.round((lon - loni) * 600000);
            // Layout: two digits of latitude degrees, five digits of thousandths of a minute, N or
            // S, then three digits of longitude degrees, five minute digits, and E or W.
            payload = String.format(Locale.ENGLISH, "%02d%05d%c%03d%05d%c",
                    lati, lati100000 / 10, ns, loni, loni100000 / 10, ew);
            left = lati100000 % 10;
            top = loni100000 % 10;
            right = lati100000 / 100;
            bottom = loni100000 / 100;
        } else {
            int lati = (int) Math.floor(lat);
            // Same layout at thousandths of a minute: lat 12.5 and lon -3.25 give 30000 and 15000,
            // the string 1230000N00315000W, right 3000 and bottom 1500, with left and top set to
            // 0.
            int lati1000 = (int) Math.round((lat - lati) * 60000);
            int loni = (int) Math.floor(lon);
            int loni1000 = (int) Math.round((lon - loni) * 60000);
            payload = String.format(Locale.ENGLISH, "%02d%05d%c%03d%05d%c",
                    lati, lati1000, ns, loni, loni1000, ew);
            left = top = 0;
            right = lati1000 / 10;
            bottom = loni1000 / 10;
        }
    }
}
