package org.sollerel.BelraRo.info;

/**
 * A tone of the vario sound: kind 1 or 2 (which volume setting applies), an optional start
 * frequency it sweeps from (Hz), its frequency (Hz), its duration (s) and its waveform (0-3).
 */
public final class VarioTone extends TypedSample {
    public VarioTone(int kind, Double startFrequency, double frequency, double duration, int waveform) {
        super(kind, startFrequency, frequency, duration, waveform);
    }

    /**
     * With no start frequency (null), the tone does not sweep.
     */
    public VarioTone(int kind, double frequency, double duration, int waveform) {
        super(kind, null, frequency, duration, waveform);
    }
}
