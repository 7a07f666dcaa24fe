/*
 * Holds a fixed lookup table that turns an airspace alert state, minus one, into the case number
 * that CenterMenuAdapter switches on. For example, alert state 3 reads slot 2, which holds 2.
 */
package org.sollerel.BelraRo.widget;


/**
 * Maps activation state ordinals to 1-based switch cases.
 */
public abstract class AirspaceStateMapping {
    public static final int[] ACTIVATION_STATE_INDEX;

    static {
        // Slot i serves alert state i+1, so only states 1 to 5 have an entry.
        int[] mapping = new int[5];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            mapping[2] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            mapping[1] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            mapping[3] = 4;
        } catch (NoSuchFieldError e) { }
        try {
            mapping[4] = 5;
        } catch (NoSuchFieldError e) { }
        ACTIVATION_STATE_INDEX = mapping;
    }
}
