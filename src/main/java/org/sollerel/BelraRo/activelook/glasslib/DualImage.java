/*
 * Wraps a StoredImage as a StoredChild, passing 0 to the parent constructor. Equality, hash and
 * text form come entirely from the wrapped image.
 */
package org.sollerel.BelraRo.activelook.glasslib;


import kotlin.jvm.internal.Intrinsics;

public final class DualImage extends StoredChild {

    public final StoredImage img;

    public DualImage(StoredImage storedImage) {
        super(0);
        // A null image is rejected here, so the later hashCode and toString calls on it always
        // have an object.
        Intrinsics.checkNotNullParameter(storedImage, "img");
        this.img = storedImage;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DualImage)) return false;
        DualImage dualImage = (DualImage) obj;
        if (!Intrinsics.areEqual(this.img, dualImage.img)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.img.hashCode();
    }

    @Override
    public final String toString() {
        return "DualImage(img=" + this.img + ")";
    }
}
