package org.sollerel.BelraRo;

/**
 * The earth model a competition task is measured on, kept as an int code (1-based ordinal) in the
 * task classes: 1 = WGS84 ellipsoid, 2 = FAI sphere. getName gives the name written in the
 * tracklog's LXCT EARTHMODEL record and in the task files.
 */
public enum EarthModel {
    WGS84,
    FAI_SPHERE;

    public static String getName(int code) {
        EarthModel[] values = values();
        // 1 gives "WGS84" and 2 gives "FAI_SPHERE". Zero, negative or larger codes give "UNKNOWN".
        return code >= 1 && code <= values.length ? values[code - 1].name() : "UNKNOWN";
    }

    /**
     * Same as getName.
     */
    public static String name(int code) {
        return getName(code);
    }
}
