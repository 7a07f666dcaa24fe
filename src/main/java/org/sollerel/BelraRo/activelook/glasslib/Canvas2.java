package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.sollerel.BelraRo.activelook.GlassPageItem;
import org.sollerel.BelraRo.activelook.GraphicsLayout;

/**
 * The glass display area a widget draws on (its pixel size, whether it still shows the previous
 * drawing, the glass configuration with its fonts). Drawing collects glass instructions in
 * {@link #commands}: layouts for areas drawn through a layout lambda, direct lines, rectangles
 * and images for what is redrawn incrementally. The widget's PlacedWidget moves them to its place.
 */
public final class Canvas2 {
    /** Width of the glass display in pixels, that texts are wrapped to. */
    public static final int SCREEN_WIDTH = 252;

    public final int width;
    public final int height;
    /** True when the area still shows the previous drawing, so only changes need drawing. */
    public final boolean incremental;
    public final GlassConfig config;
    /**
     * drawBar and drawTick add a colour instruction before each shape, so this list must keep its
     * order.
     */
    public final ArrayList<GWInstruction> commands = new ArrayList<>();

    public Canvas2(int width, int height, boolean incremental, GlassConfig config) {
        this.width = width;
        this.height = height;
        this.incremental = incremental;
        this.config = config;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public GlassConfig getConfig() {
        return config;
    }

    public ArrayList<GWInstruction> getInstructions() {
        return commands;
    }

    /** Draws the layout lambda on a layout of width x height placed at (x, y). */
    public void addElement(int x, int y, int width, int height, Function1<? super Layout, kotlin.Unit> draw) {
        Layout layout = new Layout(width, height, config);
        draw.invoke(layout);
        GraphicsLayout graphics = new GraphicsLayout(width, height, new ArrayList(layout.items));
        commands.add(new GWLayout(new GlassPageItem(x, y, graphics), ""));
    }

    /**
     * Draws exactly as addElement; no frame is added here.
     */
    public void addFramed(int x, int y, int width, int height, Function1<? super Layout, kotlin.Unit> draw) {
        addElement(x, y, width, height, draw);
    }

    /** Draws the layout lambda on a layout placed at (x, y) and answers what the lambda answers. */
    public <T> T region(int x, int y, int width, int height, Function1<? super Layout, ? extends T> draw) {
        Layout layout = new Layout(width, height, config);
        T result = draw.invoke(layout);
        GraphicsLayout graphics = new GraphicsLayout(width, height, new ArrayList(layout.items));
        commands.add(new GWLayout(new GlassPageItem(x, y, graphics), ""));
        return result;
    }

    public void drawSection(int x, int y, int width, int height, Function1<? super Layout, kotlin.Unit> draw) {
        addElement(x, y, width, height, draw);
    }

    public void layout(int x, int y, int width, int height, Function1<? super Layout, kotlin.Unit> draw) {
        addElement(x, y, width, height, draw);
    }

    /**
     * No clipping beyond what addElement does.
     */
    public void drawClipped(int x, int y, int width, int height, Function1<? super Layout, kotlin.Unit> draw) {
        addElement(x, y, width, height, draw);
    }

    /** Draws the layout lambda over the whole area. */
    public void add(Function1<? super Layout, kotlin.Unit> draw) {
        addElement(0, 0, width, height, draw);
    }

    /** A filled bar in the colour from x to the right edge, between the rows y1 and y2. */
    public void drawBar(byte color, int y1, int x, int y2) {
        commands.add(new GWColor(color));
        commands.add(new GWRect(x, Math.min(y1, y2), width - 1, Math.max(y1, y2)));
    }

    /** A white tick from (x, y1) to the right edge at row y2. */
    public void drawTick(int y1, int x, int y2) {
        // Colour 15 is the white also used by Layout.drawFrame.
        commands.add(new GWColor((byte) 15));
        commands.add(new GWLine(x, y1, width - 1, y2));
    }

    /** Streams the bitmap (or only the part within bounds) to (x, y). */
    public void sendBitmap(int x, int y, Bitmap bitmap, Rect bounds) {
        commands.add(new GWImage(x, y, bitmap, bounds));
    }

    /**
     * An unknown font id measures 0 rather than failing; partial pixels round up, e.g. 40.2 gives
     * 41.
     */
    public int textWidth(byte font, String text) {
        FontRenderer renderer = config.getFonts().get(font);
        return renderer == null ? 0 : (int) Math.ceil(renderer.measureText(text));
    }

    public TextBounds fitText(int width, int height, int hAlign, int vAlign, String text) {
        return fit(config, width, height, hAlign, vAlign, text);
    }

    public TextBounds fitText(int width, int height, int hAlign, int vAlign, String text, List<Byte> fonts) {
        return fit(config, width, height, hAlign, vAlign, text, fonts);
    }

    /** The same as fitText (for callers that cannot reach the static measureText). */
    public TextBounds measureText(int width, int height, int hAlign, int vAlign, String text) {
        return fitText(width, height, hAlign, vAlign, text);
    }

    /** The same as textWidth. */
    public int measureWidth(byte font, String text) {
        return textWidth(font, text);
    }

    public static TextBounds measureText(Canvas2 canvas, int width, int height, int hAlign, int vAlign, String text) {
        return canvas.fitText(width, height, hAlign, vAlign, text);
    }

    /**
     * The largest text font of the configuration in which the text fits a width x height box (the
     * smallest when none fits), and where the text goes in the box: hAlign 1 left, 2 centre,
     * 3 right; vAlign 1 top, 2 middle, 3 bottom.
     */
    public static TextBounds fit(GlassConfig config, int width, int height, int hAlign, int vAlign, String text) {
        return fit(config, width, height, hAlign, vAlign, text, config.getTextFonts());
    }

    /** As fit, choosing among the given font ids (in growing size) only. */
    public static TextBounds fit(GlassConfig config, int width, int height, int hAlign, int vAlign, String text,
            List<Byte> family) {
        // Falls back to the first, smallest font when none fits; the family must not be empty.
        byte chosen = family.get(0);
        // Searched from the largest down, so the first font that fits both width and height wins.
        for (int i = family.size() - 1; i >= 0; i--) {
            FontRenderer font = config.getFonts().get(family.get(i));
            if (font != null && Math.ceil(font.measureText(text)) <= width && font.lineHeight() <= height) {
                chosen = family.get(i);
                break;
            }
        }
        // The chosen font is used without a null check, so family.get(0) must be among the
        // configuration's fonts.
        FontRenderer font = config.getFonts().get(chosen);
        int textWidth = (int) Math.ceil(font.measureText(text));
        int textHeight = font.lineHeight();
        // Example: width 100 and text width 40 centred give x 30; any hAlign other than 1 or 2
        // aligns right.
        int x = hAlign == 1 ? 0 : hAlign == 2 ? (width - textWidth) / 2 : width - textWidth;
        int y = vAlign == 1 ? 0 : vAlign == 2 ? (height - textHeight) / 2 : height - textHeight;
        // A text wider or taller than the box is pinned to the top left instead of getting a
        // negative offset.
        x = Math.max(0, x);
        y = Math.max(0, y);
        // The ascent is negative, so the baseline lies below y, e.g. y 2 with ascent -16 gives 18.
        return new TextBounds(chosen, x, y, y - font.getFontMetrics().ascent, textWidth, textHeight);
    }

    /** The text broken at spaces into lines no wider than the glass display. */
    public static List<String> wrapText(String text, FontRenderer font) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Trimmed first, so leading spaces do not make an empty first word; runs of whitespace
        // split as one.
        for (String word : text.trim().split("\\s+")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // A single word wider than the display still gets a line of its own and is never
            // split.
            if (line.length() > 0 && font.measureText(candidate) > SCREEN_WIDTH) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        // Empty or blank text gives one empty line, so callers always get at least one line.
        if (line.length() > 0 || lines.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }
}
