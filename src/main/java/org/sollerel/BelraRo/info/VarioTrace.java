package org.sollerel.BelraRo.info;

/** The climb rate of the flight over time (m/s), for the vertical speed graph. */
public final class VarioTrace {
    /**
     * The single buffer of the trace, created with it and never replaced.
     */
    public final SampleBuffer history = new SampleBuffer();
}
