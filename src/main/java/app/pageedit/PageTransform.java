package app.pageedit;

import android.graphics.Matrix;

/**
 * Places the page being edited below the editor's touch menu: the page (pageWidth x pageHeight
 * pixels) is scaled down to the height left under the menu and centred horizontally.
 * matrix maps page to view coordinates, inverse maps view (touch) to page coordinates.
 */
public final class PageTransform {
    public final Matrix matrix = new Matrix();
    public final Matrix inverse = new Matrix();
    public final float scale;

    public PageTransform(int pageWidth, int pageHeight, int menuHeight) {
        // Fits the page into the height left under the menu, never enlarged and never below a
        // tenth. For example, height 1000 and menu 200 give 0.8, and x shifts by a tenth of
        // pageWidth to centre it.
        scale = pageHeight > 0 ? Math.max(0.1f, Math.min(1.0f, (pageHeight - menuHeight) / (float) pageHeight)) : 1.0f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((pageWidth - pageWidth * scale) / 2, menuHeight);
        matrix.invert(inverse);
    }
}
