/*
 * Scores closeness to an airspace, where smaller means more urgent, and fixes the red and orange
 * thresholds as the scores at 100 m and 500 m with no speed.
 */
package org.sollerel.BelraRo.info;

public abstract  class VarioUtils {

    public static final double computeRisk(double distance, double verticalSpeed) {
        // Negative speeds are clamped to 0. For example, distance 50 and speed 3 give 9 + 40000 =
        // 40009.
        double pilotVz = Math.max(0.0, verticalSpeed);

        // Lower values mean a more urgent warning.
        double risk = pilotVz * pilotVz + 16.0 * distance * distance;
        return risk;
    }

    public static final double red = computeRisk(100.0, 0.0);
    public static final double orange = computeRisk(500.0, 0.0);
}
