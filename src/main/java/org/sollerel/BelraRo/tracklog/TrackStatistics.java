/*
 * Derives flight statistics from a time-ordered array of track points in one pass inside the
 * constructor. For each point later than its predecessor, it adds the haversine distance, updates
 * altitude extremes and feeds two rate windows. One window uses altitude; the other uses
 * gpsAltitude, but only for points that are off the ground. A window closes once it spans at least
 * 30 seconds, and its rate updates the running extremes.
 */
package org.sollerel.BelraRo.tracklog;

import geodesy.Geodesy;

public final class TrackStatistics {

    public int maxAltitude;
    public int maxAltitudeGain;
    /**
     * Sink fields keep the most negative rate seen and stay 0 if no window fell. All rates are
     * altitude units per second.
     */
    public float maxSinkRate;
    public float maxClimbRate;
    public float maxGpsClimbRate;
    public float maxGpsSinkRate;
    public float maxGpsVario;
    public float minGpsVario;
    public float totalDistance;
    /**
     * Stays true for an empty track; otherwise it reflects whether the last accepted point has
     * gpsAltitude 0.
     */
    public boolean onGround = true;

    public TrackStatistics(TrackPoint[] track) {
        int n = track.length;
        if (n < 1) {
            return;
        }

        if (track[0].gpsAltitude == 0) {
            onGround = true;
        } else {
            onGround = false;
        }

        maxAltitude = track[0].altitude;
        int minAltitude = track[0].altitude;
        maxAltitudeGain = 0;
        maxSinkRate = 0;
        maxClimbRate = 0;
        totalDistance = 0;

        long climbSegmentStartTimeMillis = 0;
        long climbSegmentEndTimeMillis = 0;
        long flightSegmentStartTimeMillis = 0;
        long flightSegmentEndTimeMillis = 0;

        // Altitude changes are summed point by point within a segment
        int climbSegmentAltitudeChange = 0;
        int climbSegmentLastAltitude = 0;
        int flightSegmentAltitudeChange = 0;
        int flightSegmentLastAltitude = 0;

        for (int i = 1; i < n; i++) {
            // Repeated or backward timestamps are dropped before any statistic, including
            // distance.
            if (track[i].timeMillis <= track[i - 1].timeMillis) {
                continue;
            }
            if (track[i].gpsAltitude == 0) {
                onGround = true;
            } else {
                onGround = false;
            }
            totalDistance += (float) Geodesy.haversineDistance(
                    track[i-1].latitude, track[i-1].longitude,
                    track[i].latitude, track[i].longitude);

            int a = track[i].altitude;

            if (maxAltitude < a) maxAltitude = a;
            if (minAltitude > a) minAltitude = a;
            // minAltitude is updated first, so the gain is measured from the lowest point seen so
            // far: a low of 500 followed by 1200 gives 700.
            if (maxAltitudeGain < (a - minAltitude)) {
                maxAltitudeGain = (a - minAltitude);
            }

            {
                long timeMillis = track[i].timeMillis;
                boolean closeSegment = false;
                // A start time of 0 means no window is open, so a point whose time is 0 or less
                // cannot open one.
                if (timeMillis <= climbSegmentStartTimeMillis) {
                    /* skip strange data */
                } else if (climbSegmentStartTimeMillis == 0) {
                    /* first point of the segment */
                    climbSegmentStartTimeMillis = timeMillis;
                    climbSegmentAltitudeChange = 0;
                    climbSegmentLastAltitude = a;
                } else {
                    // Summing the steps makes the total equal the last altitude minus the window's
                    // first altitude.
                    climbSegmentAltitudeChange += a - climbSegmentLastAltitude;
                    climbSegmentLastAltitude = a;
                    climbSegmentEndTimeMillis = timeMillis;

                    if (climbSegmentStartTimeMillis + 30000 <= climbSegmentEndTimeMillis) {
                        closeSegment = true;
                    }

                }
                if (closeSegment) {
                    // Example: a rise of 90 over 30000 ms gives 1000*90/30000 = 3.0 per second.
                    float climbRate = 1000 * (float) climbSegmentAltitudeChange
                            / (float) (climbSegmentEndTimeMillis - climbSegmentStartTimeMillis);
                    if (maxClimbRate < climbRate) {
                        maxClimbRate = climbRate;
                    }
                    if (maxSinkRate > climbRate) {
                        maxSinkRate = climbRate;
                    }

                    // Zeroing lets the next accepted point open a fresh window, so the step into
                    // that point is counted in no window.
                    climbSegmentLastAltitude = 0;
                    climbSegmentAltitudeChange = 0;
                    climbSegmentEndTimeMillis = 0;
                    climbSegmentStartTimeMillis = 0;
                }
            }

            {
                // Ground points neither open nor close a GPS window, and a window that is open
                // stays open across them.
                if (!onGround) {
                    int gpsAlt = track[i].gpsAltitude;
                    boolean closeSegment = false;
                    long currentTime = track[i].timeMillis;
                    if (currentTime <= flightSegmentStartTimeMillis) {
                        /* skip strange data */
                    } else if (flightSegmentStartTimeMillis == 0) {
                        /* first point of the segment */
                        flightSegmentLastAltitude = gpsAlt;
                        flightSegmentStartTimeMillis = currentTime;
                        flightSegmentAltitudeChange = 0;
                    } else {
                        flightSegmentAltitudeChange += gpsAlt - flightSegmentLastAltitude;
                        flightSegmentLastAltitude = gpsAlt;
                        flightSegmentEndTimeMillis = currentTime;

                        if (flightSegmentStartTimeMillis + 30000 <= flightSegmentEndTimeMillis) {
                            closeSegment = true;
                        }

                    }
                    if (closeSegment) {
                        float climbRate = 1000 * (float) flightSegmentAltitudeChange
                                / (float) (flightSegmentEndTimeMillis - flightSegmentStartTimeMillis);
                        if (maxGpsClimbRate < climbRate) {
                            maxGpsClimbRate = climbRate;
                        }
                        if (maxGpsSinkRate > climbRate) {
                            maxGpsSinkRate = climbRate;
                        }

                        // Step from the previous point, sampled only where a window closes: +10
                        // over 2000 ms gives 5.0.
                        int dt = (gpsAlt - track[i - 1].gpsAltitude);
                        climbRate = 1000 * (float) dt
                                / (float) (currentTime - track[i - 1].timeMillis);

                        if (maxGpsVario < climbRate) {
                            maxGpsVario = climbRate;
                        }
                        if (minGpsVario > climbRate) {
                            minGpsVario = climbRate;
                        }

                        flightSegmentEndTimeMillis = 0;
                        flightSegmentStartTimeMillis = 0;
                        flightSegmentAltitudeChange = 0;
                        flightSegmentLastAltitude = 0;
                    }

                }

            }

        }

    }



}
