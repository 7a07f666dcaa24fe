/*
 * Height reference kinds. parse maps text to one of them and throws ParseException for null or
 * unknown text.
 */
package org.sollerel.BelraRo.airspace;

public enum HeightType {
    AGL,
    AMSL,
    FL,
    MAX,
    AGL_AMSL,
    AGL_AMSL_LOWER,

    ;

    public static HeightType parse(String str) throws ParseException {
        if (str == null)
            throw new ParseException("HeightType got null");

        // Combined forms are matched before the AGL prefix test, which would otherwise read
        // "AGL/AMSL" as AGL.
        if (str.equals("AGL/AMSL"))
            return AGL_AMSL;
        if (str.equals("AGL/AMSL_LOWER"))
            return AGL_AMSL_LOWER;

        // These are prefix tests, so any text starting with "GND" or "AGL" maps to AGL.
        if (str.startsWith("AGL") || str.startsWith("GND") || str.equals("ASFC") || str.equals("SFC"))
            return HeightType.AGL;

        if (str.equals("MSL") || str.equals("AMSL") || str.equals("ALT"))
            return HeightType.AMSL;

        if (str.equals("FL"))
            return HeightType.FL;

        if (str.equals("MAX"))
            return HeightType.MAX;

        throw new ParseException("Incorrect specification: " + str);
    }


}
