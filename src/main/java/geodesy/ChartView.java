/*
 * Keeps the view state of a rotatable, zoomable chart and turns it into a pair of 3×3 homogeneous
 * matrices that map the gg plane to screen pixels and back. Callers set rotation, zoom index, pan
 * fractions, center and screen size, either directly or through setCenter, setZoomIndex or
 * updateView. Those three methods finish in recomputeTransforms, which rebuilds the matrices and
 * the derived zoomFactor, scaleX and scaleY. The projection, inverse and bounds methods read these
 * derived values, so after fields are assigned directly, recomputeTransforms must run before
 * anything is projected.
 */
package geodesy;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Iterator;

import org.sollerel.BelraRo.util.MatrixFactory;
import org.sollerel.BelraRo.util.RotMatrix;

/**
 * Class holding the state and coordinate transformation logic of a chart view.
 *
 * The chart view is defined by the screen width and height, and 5 state variables:
 *   * Rotation [degrees]
 *   * Zoom index
 *   * Pan X, Y [screen width/height fractions]
 *   * Center
 *
 */
public final class ChartView {
    /**
     * Pixels per gg unit for each zoom index, growing by about sqrt(2) per step: even indices are
     * 256 << i/2 and odd ones 362 << i/2, so index 4 gives 1024 and index 5 gives 1448.
     */
    public static final int[] ZOOM_SCALES;
    /**
     * Evaluates to 38, so ZOOM_SCALES has 39 entries; the largest, 362 << 19, still fits in an
     * int.
     */
    public static final int MAX_ZOOM_INDEX = Math.max(34, 38);

    static {
        // powers of sqrt(2) from 256, merged in order: 256, 362, 512, 724, 1024...
        int n = MAX_ZOOM_INDEX + 1;
        int[] scaleValues = new int[n];
        for (int i = 0; i < n; ++i) {
            scaleValues[i] = (i % 2 == 0 ? 256 : 362) << (i / 2);
        }
        ZOOM_SCALES = scaleValues;
    }

    // Values
    public double rotation;
    public int zoomIndex;
    public double panX;
    public double panY;
    public PlanarPoint center;
    public int width;
    public int height;

    // Internals
    public Transformation transform;
    public RotMatrix rotationTransform;
    public double zoomFactor;
    public double scaleX;
    public double scaleY;

    /**
     * The derived scale fields stay 0 and both matrices are identity until recomputeTransforms
     * runs, so projection is a plain copy of coordinates until then.
     */
    public ChartView() {
        rotation = 0.0;
        zoomIndex = 0;
        panX = panY = 0.5;
        center = new PlanarPoint(0.0, 0.0);

        width = height = 0;

        transform = new Transformation(MatrixFactory.IDENTITY, MatrixFactory.IDENTITY);
        rotationTransform = MatrixFactory.IDENTITY;
    }

    public void drawLine(Canvas canvas, PlanarPoint start, PlanarPoint end, Paint p) {
        canvas.drawLine(projectX(start), projectY(start), projectX(end), projectY(end), p);
    }

    /**
     * Maps a screen pixel back to the gg plane and divides by the homogeneous W, which carries the
     * zoom factor placed there by the inverse matrix.
     */
    public double inverseX(float x, float y) {
        return transform.inverse.transformX(x, y) / transform.inverse.transformW(x, y);
    }

    public double inverseY(float x, float y) {
        return transform.inverse.transformY(x, y) / transform.inverse.transformW(x, y);
    }

    /**
     * Assigns references, so center and the matrix objects end up shared with cv rather than
     * duplicated.
     */
    public void copyFrom(ChartView cv) {
        rotation = cv.rotation;
        zoomIndex = cv.zoomIndex;
        panX = cv.panX;
        panY = cv.panY;
        center = cv.center;
        width = cv.width;
        height = cv.height;
        zoomFactor = cv.zoomFactor;
        scaleX = cv.scaleX;
        scaleY = cv.scaleY;
        transform = cv.transform;
        rotationTransform = cv.rotationTransform;
    }

    public void setCenter(LonLat coord) {
        center = coord.toPlanar();
        recomputeTransforms();
    }

    /**
     * An index outside 0..MAX_ZOOM_INDEX is ignored silently and leaves the view unchanged.
     */
    public void setZoomIndex(int zoomIndex) {
        if (0 <= zoomIndex && zoomIndex <= MAX_ZOOM_INDEX) {
            this.zoomIndex = zoomIndex;
            recomputeTransforms();
        }
    }

    /**
     * Needs zoomIndex within ZOOM_SCALES. scaleX and scaleY are the gg extent of one screen width
     * and height: at zoom index 4 (1024) with a 2048-pixel width, scaleX is 2.0.
     */
    public void recomputeTransforms() {
        zoomFactor = ZOOM_SCALES[zoomIndex];
        scaleX = width / zoomFactor;
        scaleY = height / zoomFactor;

        /*
         * Ground to screen: move to the pan point on screen, scale by the zoom and rotate.
         */
        var t = MatrixFactory.translation(width * panX, height * panY);
        var s = new RotMatrix(new Double[][]{
                {zoomFactor, 0.0, 0.0},
                {0.0, zoomFactor, 0.0},
                {0.0, 0.0, 1.0}});
        var r = MatrixFactory.rotation(-rotation);
        // Matrix products apply right to left, so a point is rotated first, then scaled, then
        // moved to the pan point on screen.
        var trsGgToXy = t.multiply(s).multiply(r);

        /*
         * Now shift origin so the center point is at the render center.
         */
        t = MatrixFactory.translation(-center.x, -center.y);
        // Multiplying on the right makes the center shift act first, so the center lands exactly
        // on the pan point: at pan 0.5 it lands at the middle of the screen.
        trsGgToXy = trsGgToXy.multiply(t);

        /*
         * Screen to ground: move back to the center, rotate back and undo the zoom.
         */
        t = MatrixFactory.translation(center.x, center.y);
        r = MatrixFactory.rotation(rotation);
        // The zoom sits in the W slot rather than on the diagonal, so the later divide by W scales
        // x and y down by zoomFactor.
        s = new RotMatrix(new Double[][]{
                {1.0, 0.0, 0.0},
                {0.0, 1.0, 0.0},
                {0.0, 0.0, zoomFactor}});
        var trsXyToGg = t.multiply(r).multiply(s);

        /*
         * Now shift origin so the pan point on screen is at the origin.
         */
        t = MatrixFactory.translation(-width * panX, -height * panY);
        // Applied first: screen points are taken relative to the pan point before the scale,
        // rotation and center shift are undone.
        trsXyToGg = trsXyToGg.multiply(t);
        transform = new Transformation(trsGgToXy, trsXyToGg);

        /*
         * Rotation transform applied to vectors only: rotate around the point [0.0, 0.0].
         */
        rotationTransform = MatrixFactory.rotation(rotation);
    }

    public float projectX(PlanarPoint gg) {
        return (float) (transform.forward.transformX(gg.x, gg.y) / transform.forward.transformW(gg.x, gg.y));
    }

    public float projectY(PlanarPoint gg) {
        return (float) (transform.forward.transformY(gg.x, gg.y) / transform.forward.transformW(gg.x, gg.y));
    }

    /**
     * Returns an axis-aligned box of scaleX by scaleY around the ground point under the screen
     * middle, which does not grow to cover the corners of a rotated view.
     */
    public BoundingBox getVisibleBounds() {
        PlanarPoint pivot;

        if (panX == 0.5 && panY == 0.5) {
            pivot = center;
        } else {
            // Offset from center to the screen middle in gg units: with panX 0.25 and scaleX 2.0
            // this gives xf 0.5, which is then rotated into ground orientation.
            var xf = (0.5 - panX) * scaleX;
            var yf = (0.5 - panY) * scaleY;
            var vec = rotationTransform.transform(MatrixFactory.vector(xf, yf));
            pivot = new PlanarPoint(center.x + vec.values[0] / vec.values[2],
                                    center.y + vec.values[1] / vec.values[2]);
        }

        return new BoundingBox(pivot.x - scaleX * 0.5, pivot.y - scaleY * 0.5,
                               pivot.x + scaleX * 0.5, pivot.y + scaleY * 0.5);
    }

    /**
     * Maps all four screen corners back to the gg plane, so unlike getVisibleBounds the box also
     * covers a rotated view.
     */
    public BoundingBox getCornerBounds() {
        var corner = transform.transformPoint(0.0, 0.0);
        var bounds = new BoundingBox(corner, corner);
        bounds.extend(transform.transformPoint(0.0, height));
        bounds.extend(transform.transformPoint(width, 0.0));
        bounds.extend(transform.transformPoint(width, height));
        return bounds;
    }

    /**
     * Transforms the screen middle back to ground; this matches center only when both pan values
     * are 0.5.
     */
    public PlanarPoint getCenter() {
        return transform.transformPoint(width / 2.0, height / 2.0);
    }

    /**
     * Fits bb, enlarged by boundsFactor, into the screen at the given rotation and rebuilds the
     * view only when something has changed enough.
     */
    public void updateView(BoundingBox bb, double boundsFactor, int fallbackZoomIndex, int width, int height, double rotation, boolean force) {
        var xmin = bb.minX;
        var ymin = bb.minY;
        var xd = bb.maxX - xmin;
        var yd = bb.maxY - ymin;
        // Degrees to radians.
        var angle = 0.017453292519943295 * rotation;
        var cos = Math.cos(angle);
        var sin = Math.sin(angle);
        var xs = boundsFactor * xd;
        var ys = boundsFactor * yd;
        // max(|a-b|, |a+b|) equals |a|+|b|, so these are the width and height of the box that
        // bounds the rotated rectangle.
        var xdRotMax = Math.max(Math.abs(xs * cos - ys * sin), Math.abs(xs * cos + ys * sin));
        var ydRotMax = Math.max(Math.abs(xs * sin + ys * cos), Math.abs(xs * sin - ys * cos));
        // logarithm to base sqrt(2)
        int zoomIndexH = (xdRotMax < 1e-10 ? fallbackZoomIndex : (int) Math.floor(Math.log(width / (256 * xdRotMax)) / 0.346573590279973));
        int zoomIndexV = (ydRotMax < 1e-10 ? fallbackZoomIndex : (int) Math.floor(Math.log(height / (256 * ydRotMax)) / 0.346573590279973));
        int zoomIndex = Math.min(zoomIndexV, zoomIndexH);
        // The fallback also caps the result, so a tiny box does not zoom in past it.
        zoomIndex = Math.min(zoomIndex, fallbackZoomIndex);

        // The new center sits at the pan fraction inside bb, which is the middle of bb at pan 0.5.
        var xc = xmin + xd * panX;
        var yc = ymin + yd * panY;

        var newCenter = new PlanarPoint(xc, yc);
        // Movement tolerance as a fraction of the visible extent: boundsFactor 1.5 gives 0.0625,
        // and anything up to 1.08 keeps the 0.01 floor.
        final double margin = Math.max(0.01, (boundsFactor - 1.0) / 8.0);

        // Moves of the center smaller than the margin are absorbed, so small changes in bb do not
        // rebuild the view each time.
        if (force || this.rotation != rotation || this.zoomIndex != zoomIndex
            || this.width != width || this.height != height
            || Math.abs(xc - this.center.x) / this.scaleX > margin
            || Math.abs(yc - this.center.y) / this.scaleY > margin) {
            this.center = newCenter;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.zoomIndex = zoomIndex;
            recomputeTransforms();
        }
    }

    /**
     * Compares state and derived scales but not the matrix objects, which are rebuilt from that
     * state anyway.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof ChartView) {
            var cv = (ChartView) other;
            return (this.rotation == cv.rotation)
                    && (this.zoomIndex == cv.zoomIndex)
                    && (this.panX == cv.panX)
                    && (this.panY == cv.panY)
                    && (this.center.equals(cv.center))
                    && (this.width == cv.width)
                    && (this.height == cv.height)
                    && (this.zoomFactor == cv.zoomFactor)
                    && (this.scaleX == cv.scaleX)
                    && (this.scaleY == cv.scaleY);
        }
        else
            return false;
    }

    @Override
    public String toString() {
        Object obj;
        String format = "%f %d %f %f %s %d %d %f %f %f";
        Object[] args = new Object[10];
        args[0] = rotation;
        args[1] = zoomIndex;
        args[2] = panX;
        args[3] = panY;
        String center = (String) this.center.toString();
        obj = (Object) (center);
        args[4] = obj;
        args[5] = width;
        args[6] = height;
        args[7] = zoomFactor;
        args[8] = scaleX;
        args[9] = scaleY;

        return String.format(format, args);
    }

    /**
     * Tests strictly, per axis, that the point is less than margin visible widths or heights from
     * center.
     */
    public boolean isWithin(LonLat coord, float margin) {
        var coord_cv = coord.toPlanar();
        return Math.abs(coord_cv.x - center.x) / scaleX < margin
                && Math.abs(coord_cv.y - center.y) / scaleY < margin;
    }
}
