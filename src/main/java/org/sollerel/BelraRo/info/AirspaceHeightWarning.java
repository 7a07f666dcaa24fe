/*
 * Captures one airspace and the current height, and derives at construction the vertical
 * distances, a below/inside/above position, a risk score and an AirspaceLevel. The score comes
 * from VarioUtils.computeRisk and is compared against VarioUtils.red and VarioUtils.orange. All
 * values are final and computed once.
 */
package org.sollerel.BelraRo.info;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.Height;

public final class AirspaceHeightWarning {
    public final Airspace airspace;
    public final double verticalSpeed;
    public final double lowerLimit;
    public final float upperLimitRaw;
    public final String recomputedHeightline;
    public final double currentHeight;

    public final double distanceToLower;
    public final double distanceToUpper;
    public final int position;
    public final double distanceToEdge;
    public final double riskScore;
    public final AirspaceLevel level;
    /** The horizontal distance (m) to the airspace's boundary, negative inside it (the verticalSpeed argument). */
    public final double distance;

    /**
     * The upperLimit argument feeds the distances and position but is not stored; only
     * upperLimitRaw is kept.
     */
    public AirspaceHeightWarning(Airspace airspace, double verticalSpeed, double lowerLimit, double upperLimit, float upperLimitRaw, String recomputedHeightline, double currentHeight) {
        Intrinsics.checkNotNullParameter(airspace, "airspace");
        Intrinsics.checkNotNullParameter(recomputedHeightline, "recomputedHeightline");
        this.airspace = airspace;
        this.verticalSpeed = verticalSpeed;
        this.lowerLimit = lowerLimit;
        this.upperLimitRaw = upperLimitRaw;
        this.recomputedHeightline = recomputedHeightline;
        this.currentHeight = currentHeight;
        this.distance = verticalSpeed;
        this.distanceToLower = Math.abs(currentHeight - lowerLimit);
        double abs = Math.abs(currentHeight - upperLimit);
        this.distanceToUpper = abs;
        // 1 = below, 2 = inside, 3 = above
        int i = 1;
        boolean inside = lowerLimit <= currentHeight && currentHeight <= upperLimit;
        Height floor = airspace.lowerLimit;
        // When the airspace floor is ground, any height up to the upper limit counts as inside,
        // even below lowerLimit.
        if (inside || currentHeight <= upperLimit && floor.isGround()) {
            i = 2;
        } else if (currentHeight > upperLimit) {
            i = 3;
        }
        this.position = i;
        // Inside, the distance to the edge is 0. Otherwise it is the nearer of the two vertical
        // distances.
        this.distanceToEdge = this.position == 2 ? 0.0 : Math.min(distanceToLower, distanceToUpper);
        // With a ground floor only the distance to the upper limit counts, because the lower bound
        // cannot be crossed from inside.
        double edgeDistance = !floor.isGround() ? Math.min(distanceToLower, distanceToUpper) : abs;
        int category = airspace.classCode;
        // Class 2 takes the lower of a distance-only score and a score built from -verticalSpeed,
        // so either closeness or negative verticalSpeed alone can raise the level.
        this.riskScore = category == 2
                ? Math.min(VarioUtils.computeRisk(edgeDistance, 0.0), VarioUtils.computeRisk(0.0, -verticalSpeed))
                : VarioUtils.computeRisk(distanceToEdge, verticalSpeed);
        // INSIDE takes priority over the thresholds. Otherwise, with verticalSpeed 0 and 200 m to
        // the edge, the score is 640000, which lies between red (160000) and orange (4000000) and
        // gives ORANGE.
        if (category != 2 && verticalSpeed < 0.0 && this.position == 2) {
            this.level = AirspaceLevel.INSIDE;
        } else if (riskScore < VarioUtils.red) {
            this.level = AirspaceLevel.RED;
        } else if (riskScore < VarioUtils.orange) {
            this.level = AirspaceLevel.ORANGE;
        } else {
            this.level = AirspaceLevel.INFO;
        }
    }

    @Override
    public final String toString() {
        String str = this.airspace.toString();
        Intrinsics.checkNotNullExpressionValue(str, "airspace.toString()");
        return str;
    }
}
