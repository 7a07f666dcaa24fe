/*
 * Immutable snapshot of one position fix: GPS coordinates, altitude, speed and bearing, optional
 * compass, airspeed, pressure and time-override readings, and computed speed, bearing, heading and
 * airspeed. The main constructor derives the remaining fields from its inputs. time is timestamp
 * plus the two offsets of a RolloverOffset, geoZone is the planar projection, and the pressure
 * altitude is computed lazily. copy builds a variant from a bitmask of fields to keep, and
 * withTime uses it to restamp a fix. The two shorter constructors fill in defaults, and one of
 * them derives speed and bearing from the previous fix. equals and hashCode cover exactly the
 * fifteen constructor inputs.
 */
package org.sollerel.BelraRo;

import kotlin.jvm.internal.Intrinsics;
import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class SensorsLocation {
    // Flags & Primary sensor data
    // (those are actual data read from the GPS)
    public final boolean isReal;
    /**
     * Cleared by withTime, so a restamped fix reports false here.
     */
    public final boolean isValid;
    public final long timestamp; // real timestamp as provided by the sensor

    public final LonLat coord;
    public final double altGps;
    public final double speedGps;
    public final double bearingGps;

    // auxiliary sensor data (may be null)
    // (those are actual data)
    public final Double headingCompass;
    public final Double airspeedSensor;
    public final Double pressure;
    /**
     * Kept by copy and compared by equals, but never used when time is computed.
     */
    public final Long timeOverride;

    // computed values
    public final double speedComputed; // computed from timesteps
    public final double bearingComputed; // computed from timesteps
    public final double headingComputed;
    public final double airspeedComputed;

    // computed properties
    public final long time; // timestamp shifted by the rollover offset
    public final RolloverOffset rolloverOffset;
    public final PlanarPoint geoZone; // lat/lon in planar projection
    /**
     * Holds the pressure altitude, computed once on the first getComputedAltitude call; it needs
     * pressure to be non-null.
     */
    public final Lazy altitudeLazy;

    public SensorsLocation(boolean isReal, boolean isValid, long timestamp, LonLat coord, double altGps,
            double speedGps, double bearingGps, Double headingCompass, Double airspeedSensor, Double pressure,
            Long timeOverride, double speedComputed, double bearingComputed, double headingComputed,
            double airspeedComputed) {
        this.isReal = isReal;
        this.isValid = isValid;
        this.timestamp = timestamp;
        this.coord = coord;
        this.altGps = altGps;
        this.speedGps = speedGps;
        this.bearingGps = bearingGps;
        this.headingCompass = headingCompass;
        this.airspeedSensor = airspeedSensor;
        this.pressure = pressure;
        this.timeOverride = timeOverride;
        this.speedComputed = speedComputed;
        this.bearingComputed = bearingComputed;
        this.headingComputed = headingComputed;
        this.airspeedComputed = airspeedComputed;

        // The offset is built from the timestamp only for real, valid fixes; any other fix, such
        // as a withTime copy, gets RolloverOffset(0).
        this.rolloverOffset = new RolloverOffset((isReal && isValid) ? timestamp : 0);
        // Sum of the raw timestamp and both offsets; getAltitude uses this value, not the raw
        // timestamp, to look up sea-level pressure.
        this.time = timestamp + this.rolloverOffset.builtinOffsetMillis + this.rolloverOffset.configuredOffsetMillis;
        // coord must be non-null, because it is projected right here.
        this.geoZone = coord.toPlanar();
        // Deferring the pressure-altitude lookup means fixes without pressure, or whose altitude
        // is never read, never run it.
        this.altitudeLazy = LazyKt.lazy(this::computeAltitude);
    }

    /**
     * Bit i of mask keeps the basis value of the i-th constructor argument, from isReal at bit 0
     * to airspeedComputed at bit 14. A clear bit takes the matching argument where one exists
     * (timestamp, the three sensor values, heading, airspeed); otherwise it takes false, 0 or
     * null.
     */
    public static SensorsLocation copy(SensorsLocation basis, long timestamp, Double headingCompass, Double airspeedSensor,
            Double pressure, double heading, double airspeed, int mask) {
        return new SensorsLocation(
                (mask & (1 << 0)) != 0 ? basis.isReal : false,
                (mask & (1 << 1)) != 0 ? basis.isValid : false,
                (mask & (1 << 2)) != 0 ? basis.timestamp : timestamp,
                (mask & (1 << 3)) != 0 ? basis.coord : null,
                (mask & (1 << 4)) != 0 ? basis.altGps : 0,
                (mask & (1 << 5)) != 0 ? basis.speedGps : 0,
                (mask & (1 << 6)) != 0 ? basis.bearingGps : 0,
                (mask & (1 << 7)) != 0 ? basis.headingCompass : headingCompass,
                (mask & (1 << 8)) != 0 ? basis.airspeedSensor : airspeedSensor,
                (mask & (1 << 9)) != 0 ? basis.pressure : pressure,
                (mask & (1 << 10)) != 0 ? basis.timeOverride : null,
                (mask & (1 << 11)) != 0 ? basis.speedComputed : 0,
                (mask & (1 << 12)) != 0 ? basis.bearingComputed : 0,
                (mask & (1 << 13)) != 0 ? basis.headingComputed : heading,
                (mask & (1 << 14)) != 0 ? basis.airspeedComputed : airspeed);
    }

    /**
     * Builds a non-real, valid fix whose computed speed and bearing equal the GPS values. The
     * argument order here is altitude, bearing, speed, unlike the next constructor.
     */
    public SensorsLocation(long time, LonLat coord, double altGps, double bearingGps, double speedGps) {
        this(false, true, time, coord, altGps, speedGps, bearingGps,
                null, null, null, null, speedGps, bearingGps, 0.0, 0.0);
    }

    /**
     * isReal follows isPlaybackMode. Speed is the haversine distance times 1000 divided by the
     * time step, so 2000 ms after prev gives distance/2. If there is no prev the computed values
     * are 0. If time is not after prev.timestamp, prev's computed values are reused, which avoids
     * dividing by zero.
     */
    public SensorsLocation(long time, LonLat coord, double altGps, double speedGps, double bearingGps,
            SensorsLocation prev, boolean isPlaybackMode) {
        this(isPlaybackMode, true, time, coord, altGps, speedGps, bearingGps,
                null, null, null, null,
                prev == null ? 0.0 : prev.timestamp < time
                        ? Geodesy.haversineDistanceBetween(coord, prev.coord) * 1000 / (time - prev.timestamp)
                        : prev.speedComputed,
                prev == null ? 0.0 : prev.timestamp < time
                        ? Geodesy.sphericalBearingBetween(prev.coord, coord)
                        : prev.bearingComputed,
                0.0, 0.0);
    }

    /**
     * A compass reading takes precedence over the computed heading.
     */
    public double getHeading() {
        return headingCompass != null ? headingCompass : headingComputed;
    }

    /**
     * Uses the pressure altitude whenever a pressure reading exists and falls back to GPS altitude
     * otherwise.
     */
    public double getAltitude() {
        if (pressure == null) {
            return altGps;
        } else {
            return getComputedAltitude();
        }
    }

    private double computeAltitude() {
        assert pressure != null;
        return SeaLevelPressure.get(time, coord.lat, coord.lon, altGps).altitudeFromPressure(pressure);
    }

    public double getComputedAltitude() {
        return ((Number) altitudeLazy.getValue()).doubleValue();
    }

    /**
     * Mask 0x7DF9 keeps every field except isValid, timestamp and pressure: the copy is invalid,
     * has newTime as its timestamp and has no pressure, so its altitude is altGps.
     */
    public SensorsLocation withTime(long newTime) {
        return SensorsLocation.copy(this, newTime, null, null, null, 0, 0, 0x7DF9);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SensorsLocation))
            return false;

        SensorsLocation that = (SensorsLocation) o;

        if (isReal != that.isReal)
            return false;
        if (isValid != that.isValid)
            return false;
        if (timestamp != that.timestamp)
            return false;
        if (!coord.equals(that.coord))
            return false;
        if (Double.compare(altGps, that.altGps) != 0)
            return false;
        if (Double.compare(speedGps, that.speedGps) != 0)
            return false;
        if (Double.compare(bearingGps, that.bearingGps) != 0)
            return false;
        if (!Intrinsics.areEqual(headingCompass, that.headingCompass))
            return false;
        if (!Intrinsics.areEqual(airspeedSensor, that.airspeedSensor))
            return false;
        if (!Intrinsics.areEqual(pressure, that.pressure))
            return false;
        if (!Intrinsics.areEqual(timeOverride, that.timeOverride))
            return false;
        if (Double.compare(speedComputed, that.speedComputed) != 0)
            return false;
        if (Double.compare(bearingComputed, that.bearingComputed) != 0)
            return false;
        if (Double.compare(headingComputed, that.headingComputed) != 0)
            return false;
        return Double.compare(airspeedComputed, that.airspeedComputed) == 0;
    }

    @Override
    public int hashCode() {
        int result = (isReal ? 1 : 0);
        result = 31 * result + (isValid ? 1 : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + coord.hashCode();
        result = 31 * result + (int) (Double.doubleToLongBits(altGps) ^ (Double.doubleToLongBits(altGps) >>> 32));
        result = 31 * result + (int) (Double.doubleToLongBits(speedGps) ^ (Double.doubleToLongBits(speedGps) >>> 32));
        result = 31 * result + (int) (Double.doubleToLongBits(bearingGps) ^ (Double.doubleToLongBits(bearingGps) >>> 32));
        result = 31 * result + (headingCompass != null ? headingCompass.hashCode() : 0);
        result = 31 * result + (airspeedSensor != null ? airspeedSensor.hashCode() : 0);
        result = 31 * result + (pressure != null ? pressure.hashCode() : 0);
        result = 31 * result + (timeOverride != null ? timeOverride.hashCode() : 0);
        result = 31 * result + (int) (Double.doubleToLongBits(speedComputed) ^ (Double.doubleToLongBits(speedComputed) >>> 32));
        result = 31 * result + (int) (Double.doubleToLongBits(bearingComputed) ^ (Double.doubleToLongBits(bearingComputed) >>> 32));
        result = 31 * result + (int) (Double.doubleToLongBits(headingComputed) ^ (Double.doubleToLongBits(headingComputed) >>> 32));
        result = 31 * result + (int) (Double.doubleToLongBits(airspeedComputed) ^ (Double.doubleToLongBits(airspeedComputed) >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SensorsLocation{" +
                "isReal=" + isReal +
                ", isValid=" + isValid +
                ", time=" + time +
                ", rolloverOffset=" + rolloverOffset +
                ", coord=" + coord +
                ", altGps=" + altGps +
                ", speedGps=" + speedGps +
                ", bearingGps=" + bearingGps +
                ", headingCompass=" + headingCompass +
                ", airspeedSensor=" + airspeedSensor +
                ", pressure=" + pressure +
                ", speedComputed=" + speedComputed +
                ", bearingComputed=" + bearingComputed +
                ", headingComputed=" + headingComputed +
                ", airspeedComputed=" + airspeedComputed +
                '}';
    }
}
