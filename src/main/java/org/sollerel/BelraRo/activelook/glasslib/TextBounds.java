package org.sollerel.BelraRo.activelook.glasslib;

/**
 * Where a text goes in a glass layout: the font chosen for it, its top-left corner, its baseline
 * and its size in pixels.
 */
public final class TextBounds {
    public final byte font;
    public final int x;
    public final int y;
    /**
     * The top y minus the font's negative ascent, as Canvas2.fit computes it; font is a glass font
     * id of the configuration.
     */
    public final int baseline;
    public final int width;
    public final int height;

    public TextBounds(byte font, int x, int y, int baseline, int width, int height) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.baseline = baseline;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "TextBounds(font=" + font + ", x=" + x + ", y=" + y + ", baseline=" + baseline + ", width=" + width
                + ", height=" + height + ")";
    }
}
