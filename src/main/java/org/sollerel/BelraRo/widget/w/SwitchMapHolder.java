/*
 * A static initializer fills liveStateMap once, when the class loads. Its length is the number of
 * LiveInitState constants, and entry i holds i + 1 for the first eight positions. Each assignment
 * has its own try block catching NoSuchFieldError, so one failing entry does not stop the rest.
 */
package org.sollerel.BelraRo.widget.w;

import org.sollerel.BelraRo.live.LiveInitState;

/**
 * Ordinal lookup table used by switches over live tracking states.
 */
public abstract class SwitchMapHolder {
    public static final int[] liveStateMap;

    static {
        int[] infoStates = new int[LiveInitState.values().length];
        try {
            infoStates[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            infoStates[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            infoStates[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            infoStates[2] = 4;
        } catch (NoSuchFieldError e) {}
        // Example: looking up index 3 gives 4, and any index past 7 keeps the default 0.
        int[] liveStates = new int[LiveInitState.values().length];
        try {
            liveStates[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            liveStates[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            liveStates[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            liveStates[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            liveStates[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            liveStates[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            liveStates[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            liveStates[7] = 8;
        } catch (NoSuchFieldError e) {}
        liveStateMap = liveStates;
    }
}
