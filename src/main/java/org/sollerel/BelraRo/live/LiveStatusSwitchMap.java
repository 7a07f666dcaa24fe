/*
 * Maps LiveInitState ordinals to case numbers for switch statements: ordinals 0, 7, 2 and 3 map to
 * 1, 2, 3 and 4, and every other ordinal maps to 0.
 */
package org.sollerel.BelraRo.live;

public abstract class LiveStatusSwitchMap {

    public static final int[] $SwitchMap$org$sollerel$BelraRo$live$LiveInitState;

    static {
        int[] map = new int[LiveInitState.values().length];
        try {
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[7] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$org$sollerel$BelraRo$live$LiveInitState = map;
    }
}
