package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the grid position and size the frame started with (origin) and the one shown while it is
 * dragged (current). resetCurrent discards the drag.
 */
public final class GlassWidgetFrame extends PlacedWidget
{
    public int originX;
    public int originY;
    public int width;
    public int height;

    public int currentX;
    public int currentY;
    public int currentWidth;
    public int currentHeight;

    public GlassWidgetFrame(int originX, int originY, int width, int height, GlassDevice widget) {
        super(originX, originY, width, height, widget);
        Intrinsics.checkNotNullParameter(widget, "widget");
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.currentX = originX;
        this.currentY = originY;
        this.currentWidth = width;
        this.currentHeight = height;
    }

    /** Left edge in glass pixels of the frame as it is shown (while it is dragged); columns are 21 px. */
    public final int xst() {
        // For example, column 3 starts at 63 px.
        return this.currentX * 21;
    }

    /** Top edge in glass pixels of the frame as it is shown (while it is dragged); rows are 17 px. */
    public final int yst() {
        // For example, row 2 starts at 34 px.
        return this.currentY * 17;
    }

    public final void resetCurrent() {
        this.currentX = this.originX;
        this.currentY = this.originY;
        this.currentWidth = this.width;
        this.currentHeight = this.height;
    }

    @Override
    public final int getWidth() {
        return this.height;
    }

    @Override
    public final int getHeight() {
        return this.width;
    }

    @Override
    public final int getColumn() {
        // Column and row report the origin, not the dragged position.
        return this.originX;
    }

    @Override
    public final int getRow() {
        return this.originY;
    }
}
