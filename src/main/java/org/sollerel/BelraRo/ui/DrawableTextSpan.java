/*
 * Replacement span that draws its text over a drawable stretched behind it, with two spaces of
 * padding on each side. getSize and draw both use measureWidth, so the reserved width matches the
 * background width. Both also apply the app typeface to the paint when one is set. Subclasses
 * choose the drawable and the text color.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import org.sollerel.BelraRo.config.AppConfig;

public abstract class DrawableTextSpan extends ReplacementSpan
{
    public final int color;
    public final Drawable icon;
    public final Typeface typeface;
    public final String padding;

    public DrawableTextSpan(Context context, int icon, int color)
    {
        this.color = color;
        this.icon = ContextCompat.getDrawable(context, icon);
        // Read once at construction, so a later change to AppConfig.typeface does not reach
        // existing spans.
        this.typeface = AppConfig.typeface;
        this.padding = "  ";
    }

    public final float measureWidth(Paint paint, CharSequence text, int start, int end)
    {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        // Padding is counted on both sides: a two-space padding 6px wide around text 40px wide
        // gives 52px.
        return paint.measureText(padding) * 2 + paint.measureText(text, start, end);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int baseline, int bottom, Paint paint)
    {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        final float padding = paint.measureText(this.padding);

        if (icon != null)
        {
            float iconWidth = measureWidth(paint, text, start, end);
            // Bounds run from x across the full measured width and over the whole line height,
            // from top to bottom.
            icon.setBounds((int)x, top, (int)(iconWidth + x), bottom);
            icon.draw(canvas);
        }

        paint.setColor(this.color);
        // Text starts one padding width in, which leaves the same gap before the right edge.
        canvas.drawText(text, start, end, x + padding, baseline, paint);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        // Rounded to the nearest pixel; the font metrics are not changed here.
        return Math.round(measureWidth(paint, text, start, end));
    }
}
