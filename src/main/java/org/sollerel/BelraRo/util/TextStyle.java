/*
 * Holds a text look (typeface, size, colour and an optional outline width) set in one call, and
 * copies the first three onto a Paint.
 */
package org.sollerel.BelraRo.util;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextStyle {
    public boolean hasOutline;
    public int outlineWidth;
    /** Color of the outline drawn around the text (when it has one). */
    public int outlineColor;
    public int color;
    public float textSize;
    public Typeface typeface;
    /**
     * Clears the outline flag and width; neither setter touches outlineColor.
     */
    public final void setStyle(Typeface tf, float tsize, int colour) {
        this.hasOutline = false;
        this.typeface = tf;
        this.textSize = tsize;
        this.color = colour;
        this.outlineWidth = 0;
        return;
    }
    public final void setOutlinedStyle(Typeface tf, float tsize, int colour, int owidth) {
        this.hasOutline = true;
        this.typeface = tf;
        this.textSize = tsize;
        this.color = colour;
        this.outlineWidth = owidth;
        return;
    }
    /**
     * Only typeface, size and colour are applied; the outline fields are left for the caller to
     * use.
     */
    public final void applyTo(Paint p) {
        p.setTypeface(this.typeface);
        p.setTextSize(this.textSize);
        p.setColor(this.color);
        return;
    }
}
