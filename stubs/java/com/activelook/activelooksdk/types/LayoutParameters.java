// Stand-in for the ActiveLook SDK's LayoutParameters (not served): a layout to be saved on the
// glasses: its area, text colour/font/position and the drawing sub-commands that BelraRo's
// LayoutEncoder adds. The sub-commands are kept as readable lines.
package com.activelook.activelooksdk.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the layout's values as given and appends each addSubCommand call as one text line, in call
 * order. Each adder returns this, so calls can be chained. getSubCommands returns the live list,
 * whose size is what Glasses.layoutSave uses to estimate stored bytes.
 */
public final class LayoutParameters {
    public final byte id;
    public final short x;
    public final byte y;
    public final short width;
    public final byte height;
    public final byte fg;
    public final byte font;
    public final boolean textValid;
    public final short textX;
    public final byte textY;
    private final List<String> subCommands = new ArrayList<>();

    public LayoutParameters(byte id, short x, byte y, short width, byte height, byte fg, byte font,
            boolean textValid, short textX, byte textY) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fg = fg;
        this.font = font;
        this.textValid = textValid;
        this.textX = textX;
        this.textY = textY;
    }

    private LayoutParameters add(String command) {
        subCommands.add(command);
        return this;
    }

    public LayoutParameters addSubCommandBitmap(byte imageId, short x, short y) {
        return add("bitmap " + imageId + " " + x + " " + y);
    }

    public LayoutParameters addSubCommandCirc(short x, short y, short r) {
        return add("circ " + x + " " + y + " " + r);
    }

    public LayoutParameters addSubCommandCircf(short x, short y, short r) {
        return add("circf " + x + " " + y + " " + r);
    }

    public LayoutParameters addSubCommandColor(byte color) {
        return add("color " + color);
    }

    public LayoutParameters addSubCommandFont(byte font) {
        return add("font " + font);
    }

    public LayoutParameters addSubCommandLine(short x1, short y1, short x2, short y2) {
        return add("line " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public LayoutParameters addSubCommandPoint(short x, short y) {
        return add("point " + x + " " + y);
    }

    public LayoutParameters addSubCommandRect(short x1, short y1, short x2, short y2) {
        return add("rect " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public LayoutParameters addSubCommandRectf(short x1, short y1, short x2, short y2) {
        return add("rectf " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public LayoutParameters addSubCommandText(short x, short y, String text) {
        return add("text " + x + " " + y + " " + text);
    }

    public LayoutParameters addSubCommandGauge(byte gaugeId) {
        return add("gauge " + gaugeId);
    }

    public List<String> getSubCommands() {
        return subCommands;
    }

    @Override
    public String toString() {
        return "LayoutParameters{id=" + id + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height
                + ", fg=" + fg + ", font=" + font + ", textValid=" + textValid + ", textX=" + textX
                + ", textY=" + textY + ", subCommands=" + subCommands + '}';
    }
}
