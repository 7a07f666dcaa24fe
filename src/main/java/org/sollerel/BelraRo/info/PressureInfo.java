package org.sollerel.BelraRo.info;

/** A wind estimate: the direction the wind blows from (degrees) and its speed (m/s). */
public final class PressureInfo {
    public final double direction;
    public final double speed;
    /** The wind as a vector pointing where it blows from (m/s, x east, y north), as live tracking sends it. */
    public final double fromX;
    public final double fromY;

    public PressureInfo(double direction, double speed) {
        this.direction = direction;
        this.speed = speed;
        // Angles run clockwise from north, so sin gives east and cos gives north. For example
        // direction 90 with speed 5 gives fromX 5 and fromY about 0.
        this.fromX = speed * Math.sin(Math.toRadians(direction));
        this.fromY = speed * Math.cos(Math.toRadians(direction));
    }

    @Override
    public String toString() {
        return "Wind(direction=" + direction + ", speed=" + speed + ")";
    }
}
