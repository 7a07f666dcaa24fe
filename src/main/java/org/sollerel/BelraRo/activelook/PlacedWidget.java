/*
 * Places one glass widget on a 12 by 12 grid of 21 by 17 pixel cells, which spans the 252 by 204
 * screen. buildCommands lets the widget draw onto a canvas the size of its cell span and adds a
 * clearing rectangle when the area switches between empty and non-empty. It then shifts each
 * instruction by the widget's pixel origin. The dirty flag carries the empty or non-empty state
 * between calls, and WidgetManager resets it on a full redraw or when the widget is hidden.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.GWInstruction;
import org.sollerel.BelraRo.activelook.glasslib.GWLayout;
import org.sollerel.BelraRo.activelook.glasslib.GlassConfig;
import org.sollerel.BelraRo.activelook.glasslib.LayoutColor;
import org.sollerel.BelraRo.activelook.glasslib.LayoutItem;
import org.sollerel.BelraRo.activelook.glasslib.LayoutRectf;

public class PlacedWidget {
    public final int column;
    public final int row;
    public final int width;
    public final int height;
    public final GlassDevice widget;
    /**
     * True when the last build produced content, so that the next empty build knows it must clear.
     */
    public boolean dirty;

    public PlacedWidget(int column, int row, int width, int height, GlassDevice widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
        this.widget = widget;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    // Columns are 21 px wide; the last 3 px are left as a gap unless the widget reaches the right edge.
    public final int pixelWidth() {
        // Width 3 at column 0 gives 63, which stops short of 252, so 60 is returned; width 12 at
        // column 0 reaches 252 and keeps all of it.
        int pixels = getWidth() * 21;
        return pixels + pixelX() == 252 ? pixels : pixels - 3;
    }

    // Rows are 17 px high; the last pixel is left as a gap unless the widget reaches the bottom edge.
    public final int pixelHeight() {
        // Height 12 at row 0 gives 204 and keeps it; height 2 at row 3 ends at 85, so 33 is
        // returned.
        int pixels = getHeight() * 17;
        return pixels + pixelY() == 204 ? pixels : pixels - 1;
    }

    /**
     * Uses the gap-trimmed size, so a point in the gap is outside the widget; left and top edges
     * are inclusive, right and bottom edges exclusive.
     */
    public final boolean contains(final int x, final int y) {
        boolean n3;
        if (x < pixelX()) {
            n3 = false;
        } else {
            n3 = x < pixelX() + pixelWidth() && y >= pixelY() && y < pixelY() + pixelHeight();
        }
        return n3;
    }

    public final ArrayList buildCommands(final GlassConfig glassConfig) {
        Intrinsics.checkNotNullParameter(glassConfig, "config");
        Canvas2 canvas = new Canvas2(pixelWidth(), pixelHeight(), this.dirty, glassConfig);
        // The instructions are read from canvas.commands right after this call.
        widget.setCallback(canvas);

        int size;
        if (this.dirty && canvas.commands.isEmpty()) {
            size = 1;
        }
        else {
            size = 0;
        }
        int size2;
        if (!this.dirty && !canvas.commands.isEmpty()) {
            size2 = 1;
        }
        else {
            size2 = 0;
        }
        // clear the widget area when it switches between empty and non-empty content
        if (size != 0 || size2 != 0) {
            this.dirty = !canvas.commands.isEmpty();
            final List items = CollectionsKt.listOf(new LayoutItem[] { new LayoutColor((byte)0), new LayoutRectf(canvas.width - 1, canvas.height - 1) });
            final GraphicsLayout graphicsLayout = new GraphicsLayout(canvas.width, canvas.height, items);
            final GlassPageItem gwPageItem = new GlassPageItem(0, 0, graphicsLayout);
            // The colour 0 rectangle covers the whole canvas and goes in at index 0, so the clear
            // runs before any content from the same build.
            canvas.commands.add(0, new GWLayout(gwPageItem, ""));
        }
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(canvas.commands, 10));
        for (GWInstruction instruction : (ArrayList<GWInstruction>) canvas.commands) {
            // Canvas coordinates start at 0, so each instruction is moved by the widget origin;
            // for example column 2, row 1 shifts by 42 and 17.
            list.add(instruction.translate(this.pixelX(), this.pixelY()));
        }
        return list;
    }

    public int getColumnSpan() {
        return getWidth();
    }

    public int getRowSpan() {
        return getHeight();
    }

    public int getColumn() {
        return this.column;
    }

    public int getRow() {
        return this.row;
    }

    public final int pixelX() {
        return getColumn() * 21;
    }

    public final int pixelY() {
        return getRow() * 17;
    }
}
