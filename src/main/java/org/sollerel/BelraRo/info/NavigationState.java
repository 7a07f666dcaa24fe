/*
 * Mutable holder of one navigation reading: time, position, heading, speeds, pressure, distance,
 * accuracy, fix type and satellite count.
 */
package org.sollerel.BelraRo.info;

import geodesy.PlanarPoint;

@SuppressWarnings("WeakerAccess")
public final class NavigationState {
    public long time;
    public PlanarPoint position;
    public double heading;
    public double speed;
    public double pressure;
    public double distance;
    public double accuracy;
    public double climbRate;
    public double verticalSpeed;

    public int fixType;
    public int satellites;

}
