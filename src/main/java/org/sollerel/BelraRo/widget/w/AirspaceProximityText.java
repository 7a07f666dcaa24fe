package org.sollerel.BelraRo.widget.w;

import org.sollerel.BelraRo.info.AirspaceHeightWarning;
import org.sollerel.BelraRo.util.UnitFormatter2;

/**
 * The two distance lines of an airspace in the proximity displays (screen widget and glasses).
 * Each starts with an arrow that says the direction of the airspace's boundary, followed by the
 * distance: horizontal() the horizontal distance to its boundary, vertical() the height to the
 * nearest of its limits.
 */
public final class AirspaceProximityText {
    private AirspaceProximityText() {
    }

    /** "→ 1.2 km" to an airspace beside the pilot, "← 300 m" to the boundary of the one the pilot is in. */
    public static String horizontal(AirspaceHeightWarning w) {
        // A distance of 0 counts as inside and gets "←". Negative distances are shown without
        // their sign: -300 becomes "← 300 m".
        String arrow = w.distance > 0.0 ? "→" : "←";
        return arrow + " " + UnitFormatter2.distanceLongAdaptiveFormat.format(Math.abs(w.distance), 1, true).text;
    }

    /**
     * "↑ 200 m" to a limit above the pilot, "↓ 150 m" to one below; inside its height band the
     * nearest limit (the ceiling when the floor is the ground). Without the unit when noUnit.
     */
    public static String vertical(AirspaceHeightWarning w, boolean noUnit) {
        boolean up;
        double height;
        // Position 1 leaves a limit above the pilot, position 3 one below; every other position is
        // inside the band.
        if (w.position == 1) {
            up = true;
            height = w.distanceToLower;
        } else if (w.position == 3) {
            up = false;
            height = w.distanceToUpper;
        } else if (w.airspace.lowerLimit.isGround() || w.distanceToUpper <= w.distanceToLower) {
            up = true;
            height = w.distanceToUpper;
        } else {
            up = false;
            height = w.distanceToLower;
        }
        return (up ? "↑" : "↓") + " " + UnitFormatter2.integerFormat.format(height, 1, !noUnit).text;
    }
}
