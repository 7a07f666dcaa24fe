/*
 * Renders a character range with a bundled font through one shared Paint, and passes the result to
 * FontRenderer.encodeGlyphs. The constructor loads the font, sets the size, turns off
 * anti-aliasing and adjusts the metrics. drawText, measureText and renderBitmapData all go through
 * that same Paint and those metrics.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

public final class RobotoFontRenderer extends FontRenderer {
    public final char startChar;
    public final char endChar;
    public final int textSize;
    public final Paint paint;
    public final Paint.FontMetricsInt fontMetrics;
    public RobotoFontRenderer(char startChar, char endChar, int font, int textSize) {
        this.startChar = startChar;
        this.endChar = endChar;
        // Loading needs AppConfig's context. A null typeface stops construction at the check
        // below.
        Typeface tf = androidx.core.content.res.ResourcesCompat.getFont(AppConfig.getContext(), font);
        Intrinsics.checkNotNull(tf);
        Paint p = new Paint();
        p.setTypeface(tf);
        p.setTextSize(textSize);
        // With anti-aliasing off, glyph pixels stay on or off, which matches how encodeGlyphs
        // tests the red channel for non-zero.
        p.setAntiAlias(false);
        p.setHinting(Paint.HINTING_ON);
        p.setColor(Color.rgb(255, 255, 255));
        paint = p;
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        fontMetrics = fm;
        // Ascent is reset to descent minus the text size, so lineHeight() returns exactly the text
        // size. For example, size 24 with descent 6 gives ascent -18.
        fm.ascent = fm.descent - (int)p.getTextSize();
        this.textSize = textSize;
    }
    public RobotoFontRenderer(int textSize) {
        // Defaults to the printable range from space to tilde, 95 characters, in the bundled
        // condensed bold font.
        this(' ', '~', R.font.roboto_condensed_bold, textSize);
    }
    @Override
    public final void drawText(Canvas canvas, String str, float x, float y, int color) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");Intrinsics.checkNotNullParameter(str, "s");
        Paint p = paint;
        // The colour is set on the shared Paint and stays there for later draws.
        p.setColor(color);
        // Subtracting the negative ascent moves the baseline down, so y is the top of the text
        // line.
        canvas.drawText(str, x, y - fontMetrics.ascent, p);
    }
    @Override
    public final float measureText(String str) {
        Intrinsics.checkNotNullParameter(str, "s");
        return paint.measureText(str);
    }
    @Override
    public final int getTextSize() {
        return textSize;
    }
    @Override
    public final Paint.FontMetricsInt getFontMetrics() {
        return fontMetrics;
    }
    @Override
    public final byte[] renderBitmapData() {
        // One bitmap, twice the text size in each direction, is created here. It is passed with
        // its canvas to GlyphRenderer, which serves as the encodeGlyphs callback.
        Bitmap bitmap = Bitmap.createBitmap(textSize * 2, textSize * 2, Bitmap.Config.RGB_565);
        GlyphRenderer widgetGroup = new GlyphRenderer(this, new Canvas(bitmap), bitmap);

        return encodeGlyphs(startChar, endChar, widgetGroup);
    }
}
