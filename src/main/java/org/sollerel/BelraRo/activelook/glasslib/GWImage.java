/*
 * Immutable instruction that places a bitmap at x,y, with optional bounds that pick the part of
 * the bitmap to use. GlassProcessor crops to those bounds, then streams the result to the glasses
 * and draws it on the preview. Equality and hashing cover position, bitmap and bounds, and
 * translate returns a moved copy that shares the same bitmap and bounds objects.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

public final class GWImage extends GWInstruction {

    public final int x;

    public final int y;

    /**
     * Required: the constructor rejects null through the Kotlin parameter check.
     */
    public final Bitmap bitmap;

    /**
     * May be null, in which case the whole bitmap is used; otherwise process hands it to
     * Bitmap.createBitmap, so it must lie inside the bitmap.
     */
    public final Rect bounds;

    public GWImage(int x, int y, Bitmap bmp, Rect bounds) {
        super();
        Intrinsics.checkNotNullParameter(bmp, "bmp");
        this.x = x;
        this.y = y;
        this.bitmap = bmp;
        this.bounds = bounds;
    }

    @Override
    public final GWInstruction translate(int offsetX, int offsetY) {
        Bitmap bmp = this.bitmap;
        Intrinsics.checkNotNullParameter(bmp, "bmp");
        return new GWImage(this.x + offsetX, this.y + offsetY, bmp, this.bounds);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GWImage) {
                GWImage image = (GWImage) other;
                if (this.x != image.x) {
                    return false;
                }

                if (this.y != image.y) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.bitmap, image.bitmap)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.bounds, image.bounds)) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int boundsHash = 0;
        // Null bounds add 0; for example x=1, y=2 gives ((1*31+2)*31+bitmapHash)*31 =
        // (1023+bitmapHash)*31 before the bounds hash is added.
        int partialHash = ((this.x * 31 + this.y) * 31 + this.bitmap.hashCode()) * 31;
        Rect rect = this.bounds;
        if (rect != null) {
            boundsHash = rect.hashCode();
        }

        return partialHash + boundsHash;
    }

    @Override
    public final String toString() {
        Integer w;
        Integer h;
        Integer size;
        // With null bounds, all three values print as null.
        if (bounds != null) {
            w = bounds.width();
        } else {
            w = null;
        }
        if (bounds != null) {
            h = bounds.height();
        } else {
            h = null;
        }
        if (bounds != null) {
            size = bounds.width() + bounds.height();
        } else {
            size = null;
        }
        return "GWImageStream4pp(" + w + " x " + h + " = " + size + ")";
    }
}
