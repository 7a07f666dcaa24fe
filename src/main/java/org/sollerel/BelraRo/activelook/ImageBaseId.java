/*
 * Value holder for an image resource id with a width and height; equals and hashCode both use all
 * three fields, so instances with the same values act as the same key in hash-based collections.
 */
package org.sollerel.BelraRo.activelook;

public final class ImageBaseId {
    public final int resourceId;
    public final int width, height;

    public ImageBaseId(int resourceId, int width, int height) {
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
    }

    @Override
    public final String toString() {
        return "ImageBaseId(rsrcid=" + resourceId + ", width=" + width + ", height=" + height + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageBaseId)) {
            return false;
        }
        ImageBaseId imagebirsrc = (ImageBaseId) obj;
        if (resourceId != imagebirsrc.resourceId) {
            return false;
        }
        if (width != imagebirsrc.width) {
            return false;
        }
        if (height != imagebirsrc.height) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31; e.g. (1, 2, 3) gives (1*31+2)*31+3 = 1026.
        return (((resourceId * 31) + width) * 31) + height;
    }
}
