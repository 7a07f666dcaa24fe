/*
 * Draws text by copying glyph cells from a 16 by 6 font sheet, scaled so each character is
 * textSize tall and charWidth wide. The sheet is decoded on first use and shared by all methods.
 * Cell sizes come from its pixel size, measureText assumes fixed-width glyphs, and
 * renderBitmapData encodes ' ' to '~' through a one-character bitmap.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import org.sollerel.BelraRo.config.AppConfig;

/**
 * A glass font drawn from a bitmap font sheet (a drawable holding the characters ' '..'~' and one
 * more in 16 columns by 6 rows, white on black), scaled to the text size: the pixel fonts of the
 * glasses (ceefax, unifont).
 */
public final class BitmapFontRenderer extends FontRenderer {
    private static final int COLUMNS = 16;
    private static final int ROWS = 6;

    public final int resourceId;
    public final int textSize;
    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    private final Paint paint = new Paint();
    private Bitmap sheet;

    public BitmapFontRenderer(int resourceId, int textSize) {
        this.resourceId = resourceId;
        this.textSize = textSize;
        // The fixed metrics put the whole text size above the baseline and nothing below it.
        fontMetrics.ascent = -textSize;
        fontMetrics.top = -textSize;
        fontMetrics.descent = 0;
        fontMetrics.bottom = 0;
        paint.setFilterBitmap(false);
    }

    /**
     * synchronized keeps concurrent first calls from decoding twice. inScaled false keeps the
     * sheet at its pixel size, so the division into cells is exact on every screen density.
     */
    private synchronized Bitmap sheet() {
        if (sheet == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            sheet = BitmapFactory.decodeResource(AppConfig.getContext().getResources(), resourceId, options);
        }
        return sheet;
    }

    private int cellWidth() {
        return sheet().getWidth() / COLUMNS;
    }

    private int cellHeight() {
        return sheet().getHeight() / ROWS;
    }

    /** Width of one character on the glasses. */
    public int charWidth() {
        // Example: a 128 by 96 sheet gives 8 by 16 cells, and textSize 24 gives round(8 * 24 / 16)
        // = 12, never below 1.
        return Math.max(1, Math.round(cellWidth() * (float) textSize / cellHeight()));
    }

    @Override
    public void drawText(Canvas canvas, String str, float x, float y, int color) {
        Bitmap sheet = sheet();
        int cw = cellWidth();
        int ch = cellHeight();
        int w = charWidth();
        // The matrix scales the white glyph pixels to the colour's red, green and blue and keeps
        // alpha, so the black background stays black.
        ColorMatrix tint = new ColorMatrix(new float[]{
                Color.red(color) / 255f, 0, 0, 0, 0,
                0, Color.green(color) / 255f, 0, 0, 0,
                0, 0, Color.blue(color) / 255f, 0, 0,
                0, 0, 0, 1, 0});
        paint.setColorFilter(new ColorMatrixColorFilter(tint));
        for (int i = 0; i < str.length(); i++) {
            // Characters outside the 96 sheet cells are drawn as '?'.
            int index = str.charAt(i) - ' ';
            if (index < 0 || index >= COLUMNS * ROWS) {
                index = '?' - ' ';
            }
            // Example: 'A' gives index 33, which is column 1, row 2.
            int sx = (index % COLUMNS) * cw;
            int sy = (index / COLUMNS) * ch;
            // Every character advances by the same width, matching measureText.
            int dx = Math.round(x) + i * w;
            int dy = Math.round(y);
            canvas.drawBitmap(sheet, new Rect(sx, sy, sx + cw, sy + ch), new Rect(dx, dy, dx + w, dy + textSize), paint);
        }
    }

    @Override
    public Paint.FontMetricsInt getFontMetrics() {
        return fontMetrics;
    }

    @Override
    public int getTextSize() {
        return textSize;
    }

    @Override
    public float measureText(String str) {
        return str.length() * charWidth();
    }

    @Override
    public byte[] renderBitmapData() {
        // The bitmap is one pixel wider than a character, textSize tall and RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(charWidth() + 1, textSize, Bitmap.Config.RGB_565);
        return encodeGlyphs(' ', '~', new GlyphRenderer(this, new Canvas(bitmap), bitmap));
    }
}
