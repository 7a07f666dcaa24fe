/*
 * Table indexed by HeightType ordinal that gives each constant a fixed number, MAX 1, AGL 2, AMSL
 * 3, AGL_AMSL 4, AGL_AMSL_LOWER 5 and FL 6; it is filled once when the class loads.
 */
package org.sollerel.BelraRo.airspace;

abstract public class HeightTypeMap {
    /**
     * Sized from values(), so every constant has a slot. Each assignment is wrapped separately, so
     * a NoSuchFieldError on one leaves that slot at 0 and still fills the others.
     */
    public static final int[] $SwitchMap$org$sollerel$BelraRo$airspace$HeightType = new int[HeightType.values().length];

    static {
        try {
            $SwitchMap$org$sollerel$BelraRo$airspace$HeightType[HeightType.MAX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$sollerel$BelraRo$airspace$HeightType[HeightType.AGL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$sollerel$BelraRo$airspace$HeightType[HeightType.AMSL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$sollerel$BelraRo$airspace$HeightType[HeightType.AGL_AMSL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$sollerel$BelraRo$airspace$HeightType[HeightType.AGL_AMSL_LOWER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$sollerel$BelraRo$airspace$HeightType[HeightType.FL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
