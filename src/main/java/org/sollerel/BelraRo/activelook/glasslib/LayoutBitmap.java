/*
 * Value object for a bitmap layout item: an x position, a resource id and a size, compared field
 * by field.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutBitmap extends LayoutItem {
    public final int originX;
    /**
     * Always 0, because the constructor takes no vertical position. toString still prints this
     * field as y, and it joins equality and hash only as a constant.
     */
    public final int reserved;
    public final int resourceId;
    public final int width;
    public final int height;

    @Override
    public final String toString() {
        return "LayoutBitmap(x=" + this.originX + ", y=" + this.reserved + ", rsrcid=" + this.resourceId + ", width=" + this.width + ", height=" + this.height + ")";
    }

    /**
     * The second argument becomes resourceId. Callers pass x, resource, width and height in that
     * order.
     */
    public LayoutBitmap(int originX, int resourceIndex, int width, int height) {
        this.originX = originX;
        this.reserved = 0;
        this.resourceId = resourceIndex;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LayoutBitmap)) return false;
        LayoutBitmap layoutBitmap = (LayoutBitmap) obj;
        if (this.originX != layoutBitmap.originX) return false;
        if (this.reserved != layoutBitmap.reserved) return false;
        if (this.resourceId != layoutBitmap.resourceId) return false;
        if (this.width != layoutBitmap.width) return false;
        if (this.height != layoutBitmap.height) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Multiplier-31 hash over all five fields in declaration order. Since reserved is always
        // 0, it adds nothing to the spread.
        return (((Integer.valueOf(this.originX).hashCode() * 31 + Integer.valueOf(this.reserved).hashCode()) * 31 + Integer.valueOf(this.resourceId).hashCode()) * 31 + Integer.valueOf(this.width).hashCode()) * 31 + Integer.valueOf(this.height).hashCode();
    }
}
