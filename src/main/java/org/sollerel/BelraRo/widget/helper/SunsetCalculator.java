package org.sollerel.BelraRo.widget.helper;

import java.time.Instant;
import java.time.LocalDate;

/**
 * Sunset at a place on a date, by the NOAA solar position equations (accurate to about a
 * minute between the polar circles): the moment the sun's centre sinks to the given zenith angle.
 */
public final class SunsetCalculator {
    /** Zenith of the official sunset (upper limb on the horizon, with refraction). */
    public static final double OFFICIAL = 90.833;
    /** Zenith of the end of civil twilight. */
    public static final double CIVIL = 96.0;

    public final double latitude;
    public final double longitude;
    public final double zenith;

    public SunsetCalculator(double latitude, double longitude, double zenith) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zenith = zenith;
    }

    /** The sunset of the (UTC) date, or null when the sun does not sink that far on that day. */
    public Instant apply(LocalDate date) {
        // Epoch day 0 starts at Julian day 2440587.5; the extra 0.5 moves the value to noon.
        double jd = date.toEpochDay() + 2440587.5 + 0.5; // Julian day at noon UTC
        // Four minutes of time per degree, east positive: at 15° E the first guess is 660 minutes,
        // 11:00 UTC.
        double minutes = 720 - 4 * longitude; // first guess: solar noon
        // Each pass evaluates the sun again at the time estimated by the pass before, moving the
        // estimate from noon towards sunset.
        for (int i = 0; i < 3; i++) {
            // Julian centuries since JD 2451545.0, taken at the estimated time. The minus 0.5
            // undoes the noon offset, because minutes count from midnight.
            double t = (jd + minutes / 1440.0 - 0.5 - 2451545.0) / 36525.0;
            double l0 = norm(280.46646 + t * (36000.76983 + t * 0.0003032));
            // Not normalised; the sines below accept any angle.
            double m = 357.52911 + t * (35999.05029 - 0.0001537 * t);
            double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
            double mr = Math.toRadians(m);
            double c = Math.sin(mr) * (1.914602 - t * (0.004817 + 0.000014 * t))
                    + Math.sin(2 * mr) * (0.019993 - 0.000101 * t) + Math.sin(3 * mr) * 0.000289;
            double omega = 125.04 - 1934.136 * t;
            double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(Math.toRadians(omega));
            double eps0 = 23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60;
            double eps = Math.toRadians(eps0 + 0.00256 * Math.cos(Math.toRadians(omega)));
            double decl = Math.asin(Math.sin(eps) * Math.sin(Math.toRadians(lambda)));
            double y = Math.tan(eps / 2) * Math.tan(eps / 2);
            double l0r = Math.toRadians(l0);
            double eqTime = 4 * Math.toDegrees(y * Math.sin(2 * l0r) - 2 * e * Math.sin(mr)
                    + 4 * e * y * Math.sin(mr) * Math.cos(2 * l0r) - 0.5 * y * y * Math.sin(4 * l0r)
                    - 1.25 * e * e * Math.sin(2 * mr));
            double lat = Math.toRadians(latitude);
            // Outside -1..1 the sun never reaches the zenith angle that day (polar day or night),
            // so null is returned.
            double cosHa = Math.cos(Math.toRadians(zenith)) / (Math.cos(lat) * Math.cos(decl)) - Math.tan(lat) * Math.tan(decl);
            if (cosHa > 1 || cosHa < -1) {
                return null;
            }
            double ha = Math.toDegrees(Math.acos(cosHa));
            // Adding the hour angle gives the afternoon crossing, sunset, at 4 minutes per degree.
            minutes = 720 - 4 * (longitude - ha) - eqTime;
        }
        // Rounded to whole seconds. Minutes below 0 or above 1440 give an instant on the UTC day
        // before or after.
        return Instant.ofEpochSecond(date.toEpochDay() * 86400L + Math.round(minutes * 60));
    }

    private static double norm(double deg) {
        // Java's % keeps the sign: -30 % 360 is -30, which becomes 330.
        double d = deg % 360;
        return d < 0 ? d + 360 : d;
    }
}
