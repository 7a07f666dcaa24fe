/*
 * Plain holder for a track split into climb, glide and other point arrays, plus rates and altitude
 * bounds.
 */
package org.sollerel.BelraRo.tracklog;

public final class TrackSegments {

    public TrackPoint[] climbSegments;
    public TrackPoint[] glideSegments;
    public TrackPoint[] otherSegments;
    public float averageClimbRate;
    public float averageGlideRate;
    public float minAltitude;
    public float maxAltitude;

}
