/*
 * Do-nothing instruction used through its shared INSTANCE. GlassProcessor makes no renderer call
 * for it, and translate returns that same instance.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class GWNop extends GWInstruction {

    public static final GWNop INSTANCE;

    @Override
    public final GWInstruction translate(int offsetX, int offsetY) {
        return (GWInstruction)INSTANCE;
    }

    @Override
    public final String toString() {
        return "NOP";
    }

    static {
        GWNop instance = new GWNop();
        INSTANCE = instance;
    }
}
