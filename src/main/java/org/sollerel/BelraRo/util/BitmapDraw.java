/*
 * Draws a bitmap resource centered inside a given area and shrinks it to fit while keeping its
 * aspect ratio. alignRect places a rectangle of a given size inside the area, and
 * drawBitmapResource writes that placement into the shared static scratchRect before passing it to
 * Canvas.drawBitmap. Because scratchRect and paint are static, every call overwrites the previous
 * call's rectangle.
 */
package org.sollerel.BelraRo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class BitmapDraw
{
    public static final Rect scratchRect = new Rect();
    public static final Paint paint = new Paint();

    static {
        // Filtering and anti-aliasing matter only for the scaled draw below, which uses this
        // paint; the unscaled draw passes a null paint.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    // align flags: 1 = left, 2 = right, 4 = top, 8 = bottom; centered otherwise
    public static final void alignRect(Rect r, int x0, int y0, int x1, int y1, int sizex, int sizey, int align) {
        // Each axis is handled on its own; with no flag the rectangle is centered, e.g. x0=0,
        // x1=100, sizex=30 gives left=35, right=65.
        if ((align & 1) != 0)
            { r.left = x0; r.right = x0 + sizex; }
        else if ((align & 2) != 0)
            { r.left = x1 - sizex; r.right = x1; }
        else
            { r.left = (x0 + x1 - sizex) / 2; r.right = r.left + sizex; }
        if ((align & 4) != 0)
            { r.top = y0; r.bottom = y0 + sizey; }
        else if ((align & 8) != 0)
            { r.top = y1 - sizey; r.bottom = y1; }
        else
            { r.top = (y0 + y1 - sizey) / 2; r.bottom = r.top + sizey; }
    }

    public static final void drawBitmapResource(Canvas canvas, int resource, int x0, int y0, int x1, int y1) {
        Bitmap bitmap = DrawableUtils.getBitmap(resource);
        if (bitmap == null) {
            // A missing bitmap only leaves scratchRect as a zero-size rectangle at the area's
            // center, and nothing is drawn.
            alignRect(scratchRect, x0, y0, x1, y1, 0, 0, 0);
        } else {
            // available area and bitmap size
            int maxWidth = x1 - x0;
            int maxHeight = y1 - y0;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth <= maxWidth && bitmapHeight <= maxHeight) {
                // No scaling
                alignRect(scratchRect, x0, y0, x1, y1, bitmapWidth, bitmapHeight, 0);
                canvas.drawBitmap(bitmap, null, scratchRect, null);
            } else {
                // image should be shrinked
                int lWidth = bitmapWidth;
                int lHeight = bitmapHeight;
                if (bitmapWidth > maxWidth) {
                    lWidth = maxWidth;
                }
                if (bitmapHeight > maxHeight) {
                    lHeight = maxHeight;
                }
                // preserve the aspect ratio of the original bitmap
                int scaledHeight = lWidth * bitmapHeight / bitmapWidth;
                if (lHeight <= scaledHeight) {
                    int scaledWidth = bitmapWidth * lHeight / bitmapHeight;
                    lWidth = lWidth > scaledWidth ? scaledWidth : lWidth;
                    scaledHeight = lHeight;
                }
                alignRect(scratchRect, x0, y0, x1, y1, lWidth, scaledHeight, 0);
                canvas.drawBitmap(bitmap, null, scratchRect, paint);
            }
        }
    }
}
