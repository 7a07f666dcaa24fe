package org.sollerel.BelraRo.info;

/**
 * Exponential smoothing of the barometer pressure. sigma is the smoothing factor
 * (0.005 .. 1, 1 = no smoothing, from the pressure filter setting); offset holds the filtered
 * pressure, 0 while the filter has no value yet; pendingReset restarts it at the next sample.
 */
public final class CalibrationState {
    public double sigma = 1.0;
    public double offset;
    public boolean pendingReset;

    public synchronized double smooth(double pressure) {
        // 0 also marks "no value yet", so a filtered pressure of exactly 0 restarts the filter.
        if (pendingReset || offset == 0.0 || Double.isNaN(offset)) {
            pendingReset = false;
            offset = pressure;
            return pressure;
        }
        // For example offset 1000, sigma 0.1 and pressure 1010 give 1001.
        offset += sigma * (pressure - offset);
        return offset;
    }
}
