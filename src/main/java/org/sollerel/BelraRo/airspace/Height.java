package org.sollerel.BelraRo.airspace;

import java.util.Locale;

import org.sollerel.BelraRo.SensorsLocation;

/**
 * An airspace limit: a value in meters (flight levels in hundreds of feet) and its reference.
 */
public final class Height {
    public static final double FEET = 0.3048;
    /** Meters returned for an unlimited upper limit. */
    public static final double UNLIMITED_METERS = 100000.0;

    public final double value;
    public final HeightType type;

    public Height(double value, HeightType type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Parses an OpenAir limit: "GND", "SFC", "UNL", "FL95", "1500ft AMSL", "500 m AGL", "3000 MSL"...
     * Feet are the default unit.
     */
    public static Height parse(String s) throws ParseException {
        String t = s.trim().toUpperCase(Locale.ROOT);
        // A plain "0" is also read as ground.
        if (t.equals("GND") || t.equals("SFC") || t.equals("ASFC") || t.equals("0")) {
            return new Height(0.0, HeightType.AGL);
        }
        if (t.startsWith("UNL")) {
            // The value is not used; toAmsl returns UNLIMITED_METERS for MAX.
            return new Height(0.0, HeightType.MAX);
        }
        if (t.startsWith("FL")) {
            // The value is kept in flight level units and converted in toAmsl: FL95 gives 95 * 100
            // * 0.3048 = 2895.6 m.
            return new Height(parseNumber(t.substring(2).trim(), s), HeightType.FL);
        }
        int i = 0;
        // Only digits and dots are scanned, so a sign is not accepted. A string like "1.2.3"
        // passes the scan but fails in parseNumber.
        while (i < t.length() && (Character.isDigit(t.charAt(i)) || t.charAt(i) == '.')) {
            i++;
        }
        if (i == 0) {
            throw new ParseException("Cannot parse height: " + s);
        }
        double v = parseNumber(t.substring(0, i), s);
        String rest = t.substring(i).trim();
        double factor = FEET;
        // Feet apply both with "F" or "FT" and with no unit at all: "3000 MSL" gives 914.4 m.
        if (rest.startsWith("FT") || rest.startsWith("F")) {
            rest = rest.substring(rest.startsWith("FT") ? 2 : 1).trim();
        } else if (rest.startsWith("M") && !rest.startsWith("MSL")) {
            factor = 1.0;
            rest = rest.substring(1).trim();
        }
        // Without a reference the limit is taken above sea level.
        HeightType type = rest.length() == 0 ? HeightType.AMSL : HeightType.parse(rest);
        return new Height(v * factor, type);
    }

    private static double parseNumber(String n, String s) throws ParseException {
        try {
            return Double.parseDouble(n);
        } catch (NumberFormatException e) {
            throw new ParseException("Cannot parse height: " + s);
        }
    }

    /** The limit in meters, ground taken as 0 for limits over ground. */
    public double limitMeters() {
        // This method passes no location; toAmsl does not read loc.
        return toAmsl(0.0, null);
    }

    /** The limit in meters, for Kotlin property access. */
    public double getLimitMeters() {
        return limitMeters();
    }

    public boolean isGround() {
        return type == HeightType.AGL && value <= 0.0;
    }

    /**
     * The limit in meters above sea level over ground at gnd meters; a flight level is taken in the
     * standard atmosphere.
     */
    public double toAmsl(double gnd, SensorsLocation loc) {
        switch (type) {
            case AGL:
                return gnd + value;
            case AMSL:
                return value;
            case FL:
                return value * 100 * FEET;
            case AGL_AMSL:
                // Both readings are compared and the higher one is taken. For value 500 over
                // ground at 800, that is 1300. The LOWER variant below takes 500.
                return Math.max(gnd + value, value);
            case AGL_AMSL_LOWER:
                return Math.min(gnd + value, value);
            case MAX:
            default:
                return UNLIMITED_METERS;
        }
    }

    /** Same as {@link #toAmsl}; an unknown ground (NaN) is taken as sea level. */
    public double getAltitude(double gnd, SensorsLocation loc) {
        return toAmsl(Double.isNaN(gnd) ? 0.0 : gnd, loc);
    }

    /** The limit for display, in meters above sea level over ground at gnd. */
    public String format(double gnd, SensorsLocation loc) {
        if (type == HeightType.MAX) {
            return "UNL";
        }
        if (type == HeightType.FL) {
            return toString();
        }
        return String.format(Locale.ROOT, "%.0fm", toAmsl(gnd, loc));
    }

    @Override
    public String toString() {
        switch (type) {
            case MAX:
                return "UNL";
            case FL:
                // A flight level is printed in its own units, not converted to meters.
                return String.format(Locale.ROOT, "FL%.0f", value);
            case AGL:
                return value <= 0.0 ? "GND" : String.format(Locale.ROOT, "%.0fm AGL", value);
            case AMSL:
                return String.format(Locale.ROOT, "%.0fm", value);
            default:
                return String.format(Locale.ROOT, "%.0fm %s", value, type.name());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Height)) {
            return false;
        }
        Height h = (Height) o;
        // Double.compare matches Double.hashCode: NaN equals NaN, while 0.0 and -0.0 differ.
        return h.type == type && Double.compare(h.value, value) == 0;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + Double.hashCode(value);
    }
}
