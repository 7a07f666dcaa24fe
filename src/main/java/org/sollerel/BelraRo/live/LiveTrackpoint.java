/*
 * Position sample with final fields: latitude, longitude, a GMT timestamp, GPS and barometric
 * altitude, and terrain elevation. It can be built from a sensor fix, from explicit values, or
 * from the six-int row that toPackedInts produces and LiveCompressAdapter stores. roundCoordinate
 * snaps each coordinate to a 1/60000-degree grid before packing.
 */
package org.sollerel.BelraRo.live;

import geodesy.LonLat;

import java.util.TimeZone;

import java.util.GregorianCalendar;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

public class LiveTrackpoint implements DontObfuscate {
    public final double lat;
    public final double lon;
    /**
     * Serialized through UTCTimeAdapter instead of Gson's default calendar form.
     */
    @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
    public final GregorianCalendar timestamp;
    public final long gpsAlt;
    public final long baroAlt;
    public final long elevation;

    public LiveTrackpoint(SensorsLocation sensorsLocation) {
        LonLat coord = sensorsLocation.coord;
        this.lat = coord.lat;
        this.lon = coord.lon;
        this.gpsAlt = Math.round(sensorsLocation.altGps);
        double pressureAltitude = sensorsLocation.getComputedAltitude();
        Double pressure = sensorsLocation.pressure;
        // Barometric altitude is kept only when the pressure reading is non-null and nonzero and
        // the computed altitude lies within ±10000. For example, pressure 950 with altitude 1234.6
        // stores 1235, while a null pressure stores 0.
        if (pressure != null && pressure.doubleValue() != 0.0d && pressureAltitude <= 10000.0d && pressureAltitude >= -10000.0d) {
            this.baroAlt = Math.round(pressureAltitude);
        } else {
            this.baroAlt = 0;
        }

        // A new GregorianCalendar starts at the current time, so a fix that is not real is stamped
        // with now.
        this.timestamp = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        if (sensorsLocation.isReal) {
            this.timestamp.setTimeInMillis(sensorsLocation.time);
        }

        // Truncates to whole seconds, so 12345 ms becomes 12000. Packing stores seconds, so a pack
        // and unpack round trip keeps the time exactly. Math.floor rounds negative times toward
        // earlier values.
        long floor = (long) (Math.floor(this.timestamp.getTimeInMillis() / 1000.0d) * 1000.0d);
        this.timestamp.setTimeInMillis(floor);
        double terrainElevation = NativeLibrary.getElevation(sensorsLocation.coord);
        // A NaN elevation from the native lookup is stored as 0.
        if (Double.isNaN(terrainElevation)) {
            this.elevation = 0;
        } else {
            this.elevation = Math.round(terrainElevation);
        }

    }

    /**
     * baroAlt is always 0 here, and the calendar is kept as the same object that was passed in.
     */
    public LiveTrackpoint(LonLat coord, GregorianCalendar gregorianCalendar, long gpsAlt, long elevation) {
        this.lon = coord.lon;
        this.lat = coord.lat;
        this.timestamp = gregorianCalendar;
        this.gpsAlt = gpsAlt;
        this.baroAlt = 0;
        this.elevation = elevation;
    }

    public LiveTrackpoint(int[] values) {
        // The division happens in float before widening to double, so 4712345 gives roughly
        // 47.12345 at float precision.
        this.lat = values[0] / 100000.0f;
        this.lon = values[1] / 100000.0f;
        this.timestamp = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // values[2] holds seconds. Multiplying by a long avoids int overflow when converting to
        // milliseconds.
        this.timestamp.setTimeInMillis(values[2] * 1000L);
        this.gpsAlt = values[3];
        this.baroAlt = values[4];
        this.elevation = values[5];
    }

    /**
     * Rounds the fractional degrees of the absolute value to the nearest 1/60000 degree and
     * restores the sign. Example: 47.123456 has fraction 0.123456; times 60000 that is 7407.36,
     * which rounds to 7407, and 7407 / 60000 = 0.12345, giving 47.12345. A value of -47.123456
     * gives -47.12345.
     */
    public static double roundCoordinate(double d) {
        double abs = Math.abs(d);
        double floor = Math.floor(abs);
        double round = ((double) Math.round((abs - floor) * 60000.0d)) / 60000.0d;
        return d >= 0.0d ? round + floor : -(round + floor);
    }

    public int[] toPackedInts() {
        // Row order: lat and lon in units of 1e-5 degree, time in whole seconds, then gpsAlt,
        // baroAlt and elevation. The int[] constructor reads the same order. The seconds value
        // wraps if it exceeds the int range.
        return new int[]{(int) Math.round(roundCoordinate(this.lat) * 100000.0d), (int) Math.round(roundCoordinate(this.lon) * 100000.0d), (int) (this.timestamp.getTimeInMillis() / 1000L), (int) this.gpsAlt, (int) this.baroAlt, (int) this.elevation};
    }

    @Override
    public final String toString() {
        return "LiveTrackpoint{lat=" + this.lat + ", lon=" + this.lon + ", timestamp=" + this.timestamp + ", gpsAlt=" + this.gpsAlt + ", baroAlt=" + this.baroAlt + ", elevation=" + this.elevation + '}';
    }
}
