package org.sollerel.BelraRo.info;

/** One value of a sensor series at a time (ms), as the graph widgets draw it. */
public final class SensorSample {
    public final long time;
    /**
     * float: SampleBuffer narrows its double values to this.
     */
    public final float value;

    public SensorSample(long time, float value) {
        this.time = time;
        this.value = value;
    }
}
