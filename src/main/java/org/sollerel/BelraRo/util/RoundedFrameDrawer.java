/*
 * Draws a soft shadow around the rectangle l, t, r, b on a canvas, shifted down by a quarter of
 * its radius. The radius is AppConfig.shadowSize times scale. For each radius, a square bitmap of
 * alpha gradients is built once and kept in bitmapCache. The bitmap is cut into corners and
 * one-pixel strips that are stretched along the sides, all drawn with the rectangle itself clipped
 * out. The static Rect, RectF and Paint are reused by every call.
 */
package org.sollerel.BelraRo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;

import org.sollerel.BelraRo.config.AppConfig;

public abstract class RoundedFrameDrawer {
    public static final ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();
    public static final Rect srcRect = new Rect();
    public static final RectF dstRect = new RectF();
    public static final Paint paint = new Paint();

    static {
        paint.setAntiAlias(true);
    }

    public static void drawFrame(Canvas c, int l, int t, int r, int b, float scale) {
        int radius = Math.round((Float) AppConfig.shadowSize.getValue() * scale);

        // The cache is indexed by radius, so it is padded with nulls up to that index.
        while (bitmapCache.size() <= radius)
            bitmapCache.add(null);
        Bitmap bmp = bitmapCache.get(radius);
        if (bmp == null) {
            final int n = radius*2+1;

            bmp = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);

            int pixels[] = new int[n*n];
            for (int y = 0; y < radius; y++) {
                for (int x = 0; x <= radius; x++) {
                    // Alpha rises as both x and y move away from the bitmap's edge. With radius 4,
                    // the outer corner pixel gets 255*1*1/20 = 12 and the pixel at y 3, x 4 gets
                    // 255*4*5/20 = 255. The four writes place the same value in each rotated
                    // quarter.
                    int alpha = (255*(y+1)*(x+1)/((radius+1)*radius)) << 24;
                    pixels[ y          * n + x    ] = alpha;
                    pixels[ x          * n + n-1-y] = alpha;
                    pixels[(n-1-y)     * n + n-1-x] = alpha;
                    pixels[(n-1-x)     * n + y    ] = alpha;
                }
            }
            pixels[radius * n + radius] = 0xdeadbeef;

            bmp.setPixels(pixels, 0, n, 0, 0, n, n);
            bitmapCache.set(radius, bmp);
        }


        final int n = radius*2+1;
        final float radiusOffset = radius/4.0f;

        final int w = r-l;
        final int h = b-t;

        // Each corner piece extends radius - radius/2 pixels into the rectangle; a rectangle
        // narrower than two of them is split between left and right. With radius 8 that is 4, but
        // a width of 6 gives xl and xr of 3 each.
        final int xl = r-l < 2*(radius - radius/2) ? (r-l)/2 : (radius - radius/2);
        final int xr = r-l < 2*(radius - radius/2) ? (r-l) - xl : (radius - radius/2);
        final int yl = b-t < 2*(radius - radius/2) ? (b-t)/2 : (radius - radius/2);
        final int yb = b-t < 2*(radius - radius/2) ? (b-t) - yl : (radius - radius/2);

        c.save();
        // DIFFERENCE keeps the shadow off the rectangle's own area; restore below undoes the clip.
        c.clipRect(l, t, r, b, Region.Op.DIFFERENCE);

        // the shadow is shifted down by a quarter of its radius
        final float top = t + radiusOffset;
        final float bottom = top + h;

        //TL
        srcRect.set(0, 0, radius/2 + xl, radius/2 + yl);
        dstRect.set(l - radius/2, top - radius/2, l + xl, top + yl);
        c.drawBitmap(bmp, srcRect, dstRect, paint);

        //TC
        if (xl + xr < w) {
            // The one-pixel centre column is stretched across the top edge between the corners.
            srcRect.set(radius, 0, radius + 1, radius/2 + yl);
            dstRect.set(l + xl, top - radius/2, r - xr, top + yl);
            c.drawBitmap(bmp, srcRect, dstRect, paint);
        }

        //TR
        srcRect.set(n - (radius/2 + xr), 0, n, radius / 2 + yl);
        dstRect.set(r - xr, top - radius/2, r + radius/2, top + yl);
        c.drawBitmap(bmp, srcRect, dstRect, paint);

        if (yl + yb < h) {
            //LC
            srcRect.set(0, radius, radius/2 + xl, radius + 1);
            dstRect.set(l - radius/2, top + yl, l + xl, bottom - yb);
            c.drawBitmap(bmp, srcRect, dstRect, paint);

            //RC
            srcRect.set(n - (radius/2 + xr), radius, n, radius + 1);
            dstRect.set(r - xr, top + yl, r + radius/2, bottom - yb);
            c.drawBitmap(bmp, srcRect, dstRect, paint);
        }

        //BL
        srcRect.set(0, n - (radius/2 + yb), radius/2 + xl, n);
        dstRect.set(l - radius/2, bottom - yb, l + xl, bottom + radius/2);
        c.drawBitmap(bmp, srcRect, dstRect, paint);


        //BC
        if (xl + xr < w) {
            srcRect.set(radius, n - (radius/2 + yb), radius + 1, n);
            dstRect.set(l + xl, bottom - yb, r - xr, bottom + radius/2);
            c.drawBitmap(bmp, srcRect, dstRect, paint);
        }

        //BR
        srcRect.set(n - (radius/2 + xr), n - (radius/2 + yb), n, n);
        dstRect.set(r - xr, bottom - yb, r + radius/2, bottom + radius/2);
        c.drawBitmap(bmp, srcRect, dstRect, paint);

        c.restore();
    }
}
