package org.sollerel.BelraRo.activelook.glasslib;

/**
 * Something stored on the glasses for a layout and freed with it: an image (DualImage) or a gauge
 * (DualGauge), listed in the layout's StoreTicket.
 */
public abstract class StoredChild {
    /**
     * Tells the kinds of stored child apart; set once at construction.
     */
    public final int kind;

    protected StoredChild(int kind) {
        this.kind = kind;
    }
}
