package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import org.sollerel.BelraRo.config.AppConfig;

/**
 * Geometry of a page of widgets: its size in pixels and the grid the widgets are placed on.
 * The display size and scale come from {@link org.sollerel.BelraRo.config.ScreenMetrics}
 * (AppConfig.screenMetrics); the grid has cells of about {@link #CELL_MM} millimetres.
 */
public final class ScreenMetrics {

    /** Approximate size of one grid cell in millimetres. */
    public static final float CELL_MM = 4.0f;
    /** Distance from a page edge (in millimetres) within which a dragged widget snaps to the edge. */
    public static final float SNAP_MM = 3.0f;

    /** Page size in pixels. */
    public int pixelWidth, pixelHeight;
    /** Page size in pixels (the size the page views measure to). */
    public int width, height;
    /** Number of grid cells horizontally and vertically. */
    public final int gridWidth, gridHeight;
    /** Size of one grid cell in pixels. */
    public float cellWidth, cellHeight;
    /** Pixels per grid cell horizontally and vertically (the same as the cell size). */
    public float scaleX, scaleY;
    /** Display density in dots per inch. */
    public final float scale;
    /** Pixels per millimetre, raised for large screens (as config.ScreenMetrics.scale). */
    public final float sizeScale;
    /** Width of a thin line in pixels. */
    public final float lineWidth;

    /**
     * Page geometry of the given activity's screen.
     *
     * @param exact true when the size is the whole display; false to take off the parts of the screen
     *              that the system bars occupy when the app is not in fullscreen mode
     */
    public ScreenMetrics(Context context, boolean exact) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // The bar sizes are subtracted only for a non-exact size outside fullscreen mode.
        if (!exact && !AppConfig.fullscreen.getValue()) {
            w -= AppConfig.screenOccupationX.getValue();
            h -= AppConfig.screenOccupationY.getValue();
        }
        this.scale = dm.densityDpi;
        this.sizeScale = mmScale(dm.densityDpi, w, h);
        // A quarter millimetre, but at least 1 px.
        this.lineWidth = Math.max(1.0f, sizeScale / 4);
        // The grid is fixed here, and at least 1, so updateSize never divides by zero. Example:
        // 1080 x 1920 at 420 dpi gives sizeScale ≈ 16.94, so 1080 / 67.76 ≈ 15.9 rounds to 16
        // columns, and 1920 / 67.76 ≈ 28.3 rounds to 28 rows.
        this.gridWidth = Math.max(1, Math.round(w / (CELL_MM * sizeScale)));
        this.gridHeight = Math.max(1, Math.round(h / (CELL_MM * sizeScale)));
        updateSize(w, h);
    }

    /** Geometry of a screen given in pixels and dots per inch, for layouts of an orientation not shown now. */
    public ScreenMetrics(int pixelWidth, int pixelHeight, float dpi) {
        this.scale = dpi;
        this.sizeScale = mmScale(dpi, pixelWidth, pixelHeight);
        this.lineWidth = Math.max(1.0f, sizeScale / 4);
        this.gridWidth = Math.max(1, Math.round(pixelWidth / (CELL_MM * sizeScale)));
        this.gridHeight = Math.max(1, Math.round(pixelHeight / (CELL_MM * sizeScale)));
        updateSize(pixelWidth, pixelHeight);
    }

    /** Pixels per millimetre; screens with a diagonal above 127 mm get a proportionally larger scale. */
    public static float mmScale(float dpi, int w, int h) {
        final float pxPerMm = dpi / 25.4f;
        final float diagonalPx = (float) Math.ceil(Math.sqrt((double) w * w + (double) h * h));
        // 127 mm is 5 inches, so referencePx is 5 × dpi (2100 px at 420 dpi).
        final float referencePx = 127.0f * pxPerMm;
        // Half of the excess ratio is added. A 10-inch diagonal gives 1.5 × pxPerMm. A 2203 px
        // diagonal at 420 dpi gives 16.535 + 0.049 × 8.27 ≈ 16.94.
        return diagonalPx <= referencePx ? pxPerMm : pxPerMm + (diagonalPx / referencePx - 1) * pxPerMm / 2;
    }

    /** A portrait phone screen (1080 x 1920 pixels, 420 dpi): the grid of layouts stored for portrait. */
    public static ScreenMetrics fakePortrait() {
        return new ScreenMetrics(1080, 1920, 420);
    }

    /** A landscape phone screen (1920 x 1080 pixels, 420 dpi): the grid of layouts stored for landscape. */
    public static ScreenMetrics fakeLandscape() {
        return new ScreenMetrics(1920, 1080, 420);
    }

    /** The page got a new size in pixels: the grid stays, its cells follow the size. */
    public final void updateSize(int w, int h) {
        this.pixelWidth = w;
        this.pixelHeight = h;
        this.width = w;
        this.height = h;
        // Only the cells stretch, so widget positions in grid units stay valid after a resize.
        // Example: 1080 px over 16 columns gives 67.5 px cells.
        this.cellWidth = (float) w / gridWidth;
        this.cellHeight = (float) h / gridHeight;
        this.scaleX = cellWidth;
        this.scaleY = cellHeight;
    }

    /** Pixel x of the grid column line x. */
    public final int toScaledX(int x) {
        return Math.round(x * cellWidth);
    }

    /** Pixel y of the grid row line y. */
    public final int toScaledY(int y) {
        return Math.round(y * cellHeight);
    }

    /** A distance from a page edge in pixels: distances within the snap range become 0 (on the edge). */
    public final float snapCoordinate(float distance) {
        // Example: with sizeScale 16.94, distances below about 50.8 px snap to 0.
        return distance < SNAP_MM * sizeScale ? 0.0f : distance;
    }
}
