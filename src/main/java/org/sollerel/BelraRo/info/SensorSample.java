package org.sollerel.BelraRo.info;

/** One sample of a sensor history (e.g. the vertical speed the vertical graph widget draws): its time (ms) and value. */
public final class SensorSample {
    public final long time;
    public final float value;

    public SensorSample(long time, float value) {
        this.time = time;
        this.value = value;
    }
}
