/*
 * Stateless clear instruction used through its shared INSTANCE; it has no position, so translate
 * returns it unchanged.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class GWClear extends GWInstruction {

    public static final GWClear INSTANCE;

    @Override
    public final GWInstruction translate(int offsetX, int offsetY) {
        return this;
    }

    static {
        GWClear instance = new GWClear();
        INSTANCE = instance;
    }
}
