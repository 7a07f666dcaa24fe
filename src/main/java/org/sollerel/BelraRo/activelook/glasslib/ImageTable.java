package org.sollerel.BelraRo.activelook.glasslib;

/** Gives the glass id of an image a layout shows, storing the image on the glasses first if needed. */
public interface ImageTable {
    /**
     * Called while a layout is encoded; the id goes into the layout's bitmap sub-command.
     */
    byte registerImage(LayoutBitmap bitmap);
}
