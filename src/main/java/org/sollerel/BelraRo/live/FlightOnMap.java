/*
 * Immutable snapshot of one flight's latest position, built from a LiveFlightPosition together
 * with a display name, colour and aircraft type. The constructor flattens the track point into a
 * LonLat, GPS altitude, height above ground, vario, speed and timestamp. Equals and hashCode cover
 * every field, so two snapshots match only when all values are identical.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import geodesy.LonLat;

import java.util.GregorianCalendar;
import java.util.UUID;

public final class FlightOnMap {
    public final int color;
    public final LonLat position;
    /**
     * Height above ground: GPS altitude minus the terrain elevation at the point.
     */
    public final double altAgl;
    public final double gpsAlt;
    public final double vario;
    public final double speed;
    /**
     * Can be null; equals tolerates that and hashCode maps it to 0.
     */
    public final UUID flightId;
    public final GregorianCalendar timestamp;
    public final int aircraftType;
    public final String displayUser;

    public FlightOnMap(String displayUser, UUID flightId, LiveFlightPosition position, int color, int aircraftType) {
        Intrinsics.checkNotNullParameter(displayUser, "displayUser");
        LiveTrackpoint point = position.point;
        LonLat lonLat = new LonLat(point.lon, point.lat);
        // The long altitude widens to double; for example, gpsAlt 1500 over elevation 420 gives
        // altAgl 1080.0.
        long gpsAlt = point.gpsAlt;
        double altAgl = gpsAlt - point.elevation;
        double vario = position.vspeed;
        double speed = position.speed;
        GregorianCalendar timestamp = point.timestamp;
        // The point's timestamp must be non-null or construction throws.
        Intrinsics.checkNotNullExpressionValue(timestamp, "position.point.timestamp");
        this.displayUser = displayUser;
        this.flightId = flightId;
        this.position = lonLat;
        this.gpsAlt = gpsAlt;
        this.altAgl = altAgl;
        this.color = color;
        this.vario = vario;
        this.speed = speed;
        this.timestamp = timestamp;
        this.aircraftType = aircraftType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlightOnMap)) {
            return false;
        }
        FlightOnMap flightOnMap = (FlightOnMap) obj;
        if (!Intrinsics.areEqual(this.displayUser, flightOnMap.displayUser)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.flightId, flightOnMap.flightId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.position, flightOnMap.position)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with Double.hashCode.
        if (Double.compare(this.gpsAlt, flightOnMap.gpsAlt) != 0) {
            return false;
        }
        if (Double.compare(this.altAgl, flightOnMap.altAgl) != 0) {
            return false;
        }
        if (this.color != flightOnMap.color) {
            return false;
        }
        if (Double.compare(this.vario, flightOnMap.vario) != 0) {
            return false;
        }
        if (Double.compare(this.speed, flightOnMap.speed) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timestamp, flightOnMap.timestamp)) {
            return false;
        }
        return this.aircraftType == flightOnMap.aircraftType;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the order equals checks them, with multiplier 31; an aircraftType
        // of 0 contributes 0, the same as Integer.hashCode(0).
        return (((((((((((((((((this.displayUser.hashCode() * 31) + (this.flightId == null ? 0 : this.flightId.hashCode())) * 31) + this.position.hashCode()) * 31) + Double.hashCode(this.gpsAlt)) * 31) + Double.hashCode(this.altAgl)) * 31) + Integer.hashCode(this.color)) * 31) + Double.hashCode(this.vario)) * 31) + Double.hashCode(this.speed)) * 31) + this.timestamp.hashCode()) * 31) + (this.aircraftType == 0 ? 0 : Integer.hashCode(this.aircraftType));
    }

    @Override
    public String toString() {
        // aircraftType is shown through FlarmIds.typeName instead of as the raw number.
        return "FlightOnMap(displayUser=" + this.displayUser + ", flightId=" + this.flightId + ", position=" + this.position + ", gpsAlt=" + this.gpsAlt + ", altAgl=" + this.altAgl + ", color=" + this.color + ", vario=" + this.vario + ", speed=" + this.speed + ", timestamp=" + this.timestamp + ", aircraftType=" + FlarmIds.typeName(this.aircraftType) + ")";
    }
}
