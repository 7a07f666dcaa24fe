/*
 * Builds, once at class load, a table from BootstrapType ordinal to a small int for switch
 * statements: LIFETIME maps to 1, ONETIME to 2, and any other ordinal stays 0.
 */
package org.sollerel.BelraRo.bootstrap;

// Maps BootstrapType ordinals to switch case labels
public abstract class BootstrapTypeSwitchMap {
    public static final int[] $SwitchMap$org$sollerel$BelraRo$bootstrap$Bootstrap$BootstrapType;

    static {
        int[] map = new int[Bootstrap.BootstrapType.values().length];
        try {
            // If a constant is absent at run time, the NoSuchFieldError is swallowed and its entry
            // stays 0 instead of class initialization failing.
            map[Bootstrap.BootstrapType.LIFETIME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Bootstrap.BootstrapType.ONETIME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$org$sollerel$BelraRo$bootstrap$Bootstrap$BootstrapType = map;
    }
}
