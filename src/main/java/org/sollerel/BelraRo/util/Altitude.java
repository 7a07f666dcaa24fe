package org.sollerel.BelraRo.util;

import java.util.Locale;

/**
 * An altitude in metres as the waypoint editor shows it: in the user's altitude unit
 * (UnitPreference.altitude, primary unit), rounded to whole units, without the unit label.
 */
public final class Altitude {
    public final double meters;
    public final long value;
    public final String text;

    private Altitude(double meters, long value) {
        this.meters = meters;
        this.value = value;
        // Locale.ENGLISH keeps the digits ASCII in every user locale.
        this.text = String.format(Locale.ENGLISH, "%d", value);
    }

    public static Altitude round(double meters) {
        // Rounds half up after the unit conversion, so 2.5 units gives 3 and -2.5 gives -2.
        return new Altitude(meters, Math.round(meters * UnitPreference.altitude.primary.factor));
    }
}
