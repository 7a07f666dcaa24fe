/*
 * Trackpoint variant that packs coordinates at a finer resolution. It snaps to a 1/600000-degree
 * grid and scales by 1000000 instead of 100000. Time and the three altitudes are packed exactly as
 * in the parent.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.SensorsLocation;

public class LiveTrackpointHP extends LiveTrackpoint {
    public LiveTrackpointHP(SensorsLocation sensorsLocation) {
        super(sensorsLocation);
    }

    private static double roundCoordinateHighPrecision(double d) {
        double abs = Math.abs(d);
        double floor = Math.floor(abs);
        // Example: 47.1234567 has fraction 0.1234567; times 600000 that is 74074.02, which rounds
        // to 74074, and 74074 / 600000 = 0.1234566…. After scaling, the packed value is 47123457.
        double round = ((double) Math.round((abs - floor) * 600000.0d)) / 600000.0d;
        return d >= 0.0d ? round+floor : -(floor+ round);
    }
    @Override
    public final int[] toPackedInts() {
        return new int[]{(int) Math.round(roundCoordinateHighPrecision(super.lat) * 1000000.0d), (int) Math.round(roundCoordinateHighPrecision(super.lon) * 1000000.0d), (int) (super.timestamp.getTimeInMillis() / 1000L), (int) super.gpsAlt, (int) super.baroAlt, (int) super.elevation};
    }
}
