package org.sollerel.BelraRo.activelook.glasslib;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One rectangular area of the glass display being drawn by a widget: the receiver of the layout
 * lambdas ({@code (Layout) -> Unit}) that Canvas2 places. It collects the drawing items of the
 * area (colour, font, points, lines, rectangles, circles, texts, images, gauges), in the
 * coordinates of the area; GraphicsLayout and LayoutEncoder turn them into a glass layout.
 */
public final class Layout {
    /** Clears the whole area to black. */
    public static final Function1<Layout, Unit> CLEAR = layout -> {
        // Colour 0 over the whole area, the same as setBackColor(0).
        layout.setBackColor((byte) 0);
        return Unit.INSTANCE;
    };

    public final int width;
    public final int height;
    public final GlassConfig config;
    /**
     * Items are kept in order; colour and font items apply to the drawing items after them, which
     * is why every draw method adds its colour first.
     */
    public final List items = new ArrayList();
    /** The same list as {@link #items}. */
    public final List commands = items;

    public Layout(int width, int height, GlassConfig config) {
        this.width = width;
        this.height = height;
        this.config = config;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void color(byte color) {
        items.add(new LayoutColor(color));
    }

    /** Fills the area from its top left corner to (x2, y2) in the current colour. */
    public void fillRect(int x2, int y2) {
        // Always anchored at the area's top left; LayoutEncoder mirrors both corners.
        items.add(new LayoutRectf(x2, y2));
    }

    /** Fills the whole area with the colour. */
    public void setBackColor(byte color) {
        color(color);
        fillRect(width - 1, height - 1);
    }

    public void setBackground(byte color) {
        setBackColor(color);
    }

    /** A white frame from the top left corner to (x2, y2). */
    public void drawFrame(int x2, int y2) {
        // Sets the current colour to 15, which later items added without their own colour also
        // use.
        color((byte) 15);
        items.add(new LayoutRect(x2, y2));
    }

    public void drawPixel(int x, int y, byte color) {
        color(color);
        items.add(new LayoutPoint(x, y));
    }

    public void drawLine(byte color, int x1, int y1, int x2, int y2) {
        color(color);
        items.add(new LayoutLine(x1, y1, x2, y2));
    }

    public void addLine(byte color, int x1, int y1, int x2, int y2) {
        drawLine(color, x1, y1, x2, y2);
    }

    public void drawCircle(int cx, int cy, int r, byte color) {
        color(color);
        items.add(new LayoutCirc(cx, cy, r));
    }

    public void addCircle(int cx, int cy, int r, byte color) {
        drawCircle(cx, cy, r, color);
    }

    /** A text with its top left corner at (x, y). */
    public void drawText(int x, int y, byte color, byte font, String text) {
        color(color);
        // A font item goes with every text, so a text never inherits another text's font.
        items.add(new LayoutFont(font));
        items.add(new LayoutText(text, x, y));
    }

    public void text(int x, int y, byte color, byte font, String text) {
        drawText(x, y, color, font, text);
    }

    public void addText(int x, int y, byte color, byte font, String text) {
        drawText(x, y, color, font, text);
    }

    public void addLabel(int x, int y, byte color, byte font, String text) {
        drawText(x, y, color, font, text);
    }

    /** Symbols are characters of a symbol font (ids 20..22). */
    public void drawSymbol(int x, int y, byte color, byte font, String symbol) {
        drawText(x, y, color, font, symbol);
    }

    /** An image resource shown in a width x height box at the left edge of the area. */
    public void addIcon(int width, int height, int resourceId) {
        items.add(new LayoutBitmap(0, resourceId, width, height));
    }

    /** Where the text fits best in a width x height box (see {@link Canvas2#fitText}). */
    public TextBounds placeText(int width, int height, int hAlign, int vAlign, String text) {
        return Canvas2.fit(config, width, height, hAlign, vAlign, text);
    }

    /** The same as placeText. */
    public TextBounds measureText(int width, int height, int hAlign, int vAlign, String text) {
        return placeText(width, height, hAlign, vAlign, text);
    }

    /** A text in the colour over the background set with setBackground. */
    public void drawTextFg(int x, int y, byte color, byte font, String text) {
        drawText(x, y, color, font, text);
    }

    public void setColor(byte color) {
        color(color);
    }

    /** Fills the rectangle (x1, y1)..(x2, y2) with the colour, row by row. */
    public void fillRect(byte color, int x1, int y1, int x2, int y2) {
        // One horizontal line per row instead of a filled rectangle, so it need not start at the
        // area's top left; y1 and y2 may be in either order, e.g. rows 3..5 give three lines.
        color(color);
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
            items.add(new LayoutLine(x1, y, x2, y));
        }
    }

    public static TextBounds fitText(Layout layout, int width, int height, int hAlign, int vAlign, String text) {
        return layout.placeText(width, height, hAlign, vAlign, text);
    }
}
