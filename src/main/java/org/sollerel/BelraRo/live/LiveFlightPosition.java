/*
 * One reported position: its trackpoint, horizontal and vertical speed, and a landed flag.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.util.DontObfuscate;

public class LiveFlightPosition implements DontObfuscate {
    public LiveTrackpoint point;
    public double speed;
    public double vspeed;
    public boolean landed;
}
