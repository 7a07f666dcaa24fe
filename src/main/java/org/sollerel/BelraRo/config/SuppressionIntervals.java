package org.sollerel.BelraRo.config;

/** The choices of how long an airspace/obstacle event stays quiet after it was announced (values in ms). */
public final class SuppressionIntervals {
    public static final SpinnerEntry[] ENTRIES = {
            new SpinnerEntry("0 s", 0),
            new SpinnerEntry("5 s", 5000),
            new SpinnerEntry("10 s", 10000),
            new SpinnerEntry("20 s", 20000),
            new SpinnerEntry("30 s", 30000),
            new SpinnerEntry("1 min", 60000),
            new SpinnerEntry("2 min", 120000),
            new SpinnerEntry("5 min", 300000),
            new SpinnerEntry("10 min", 600000),
    };

    private SuppressionIntervals() {}

    /** Index of the entry nearest to ms. */
    public static int indexOf(int ms) {
        int best = 0;
        for (int i = 1; i < ENTRIES.length; i++) {
            if (Math.abs(ENTRIES[i].value - ms) < Math.abs(ENTRIES[best].value - ms)) {
                best = i;
            }
        }
        return best;
    }
}
