/*
 * Pairs a live track point with its planar projection, so distance and box checks reuse the
 * projection.
 */
package org.sollerel.BelraRo.live;

import geodesy.PlanarPoint;

public final class TrackPointEntry {

    public final PlanarPoint projected;
    public final LiveTrackpoint trackpoint;


    public TrackPointEntry(PlanarPoint projected, LiveTrackpoint trackpoint) {
        super();
        this.projected = projected;
        this.trackpoint = trackpoint;
    }
}
