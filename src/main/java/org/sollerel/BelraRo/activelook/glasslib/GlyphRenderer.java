package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Draws one character of a font into a scratch bitmap for {@link FontRenderer#encodeGlyphs}:
 * clears the bitmap, draws the character white at the top left and answers the bitmap with the
 * character's width in pixels.
 */
public final class GlyphRenderer implements Function1<Character, Pair<Bitmap, Integer>> {
    private final FontRenderer font;
    private final Canvas canvas;
    private final Bitmap bitmap;

    public GlyphRenderer(FontRenderer font, Canvas canvas, Bitmap bitmap) {
        this.font = font;
        this.canvas = canvas;
        this.bitmap = bitmap;
    }

    @Override
    public Pair<Bitmap, Integer> invoke(Character c) {
        String s = String.valueOf(c.charValue());
        // Cleared each time because the same bitmap is reused for every character.
        canvas.drawColor(Color.BLACK);
        font.drawText(canvas, s, 0f, 0f, Color.WHITE);
        // At least 1 and never wider than the scratch bitmap, e.g. a 12.3-pixel glyph gives 13.
        int width = Math.min(bitmap.getWidth(), Math.max(1, (int) Math.ceil(font.measureText(s))));
        return new Pair<>(bitmap, width);
    }
}
