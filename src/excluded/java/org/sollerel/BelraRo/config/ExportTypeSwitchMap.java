/*
 * Builds int tables that turn enum ordinals into dense switch case numbers, so
 * ExportConfigType.backup maps to 1 and pages maps to 2.
 */
package org.sollerel.BelraRo.config;

public abstract class ExportTypeSwitchMap {
    public static final int[] $SwitchMap$org$sollerel$BelraRo$config$ExportConfigType;

    static {
        int[] is = new int[ExportConfigType.values().length];
        // Each slot is filled inside its own try block. A constant missing at run time raises
        // NoSuchFieldError, which leaves that slot at 0, the switch default, instead of failing
        // class initialization.
        try {
            is[ExportConfigType.backup.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            is[ExportConfigType.pages.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        $SwitchMap$org$sollerel$BelraRo$config$ExportConfigType = is;
        int[] is1 = new int[ConfigChoice.values().length];
        try {
            is1[0] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            is1[1] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            is1[2] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
