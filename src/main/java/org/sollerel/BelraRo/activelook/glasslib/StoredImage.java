/*
 * Value object for an image given by resource id and size, compared on all three fields. DualImage
 * wraps one and takes its equality from it.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class StoredImage {
    public final int resourceId;
    public final int width;
    public final int height;

    @Override
    public final String toString() {
        return "StoredImage(rsrcid=" + this.resourceId + ", width=" + this.width + ", height=" + this.height + ")";
    }

    /**
     * Values are stored as given, with no check on the size or the id.
     */
    public StoredImage(int resourceId, int width, int height) {
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StoredImage)) return false;
        StoredImage storedImage = (StoredImage) obj;
        if (this.resourceId != storedImage.resourceId) return false;
        if (this.width != storedImage.width) return false;
        if (this.height != storedImage.height) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Multiplier-31 hash over resource id, width and height in that order, so equal images
        // always hash equal.
        return (Integer.valueOf(this.resourceId).hashCode() * 31 + Integer.valueOf(this.width).hashCode()) * 31 + Integer.valueOf(this.height).hashCode();
    }
}
