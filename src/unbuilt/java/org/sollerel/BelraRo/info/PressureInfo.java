package org.sollerel.BelraRo.info;

/** A wind estimate: the direction the wind blows from (degrees) and its speed (m/s). */
public final class PressureInfo {
    public final double direction;
    public final double speed;

    public PressureInfo(double direction, double speed) {
        this.direction = direction;
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "Wind(direction=" + direction + ", speed=" + speed + ")";
    }
}
