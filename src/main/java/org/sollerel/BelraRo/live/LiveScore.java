/*
 * Score of a flight: a scoring type tag, a distance and a point value. It offers a one-line
 * summary of distance and tag, plus value equality.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class LiveScore implements DontObfuscate {
    public static class Scoring implements DontObfuscate {
        String tag;
    }

    Scoring type;
    double distance;
    double points;

    public final String formatSummary() {
        Object[] objArr = new Object[2];
        // The distance is multiplied by 1000 before formatting, so 12.5 reaches formatDistance as
        // 12500.0.
        objArr[0] = UnitFormatter2.formatterS.formatDistance(this.distance * 1000.0d, false);
        objArr[1] = this.type.tag;
        return String.format("%s %s", objArr);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof LiveScore)) {
            return false;
        }
        LiveScore liveScore = (LiveScore) obj;
        // Equal only when the tag strings match and distance and points are exactly equal doubles.
        // A null type or tag on either side throws a NullPointerException.
        if (!liveScore.type.tag.equals(this.type.tag) || liveScore.distance != this.distance || liveScore.points != this.points) {
            return false;
        }
        return true;
    }
}
