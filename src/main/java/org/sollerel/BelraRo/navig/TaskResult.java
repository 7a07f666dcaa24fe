/*
 * Holds one task outcome: two times, where -1 means not set, and the smallest distance to the
 * goal. That distance starts at 10,000,000, so any real distance is smaller. equals, hashCode and
 * toString work on the values of all three fields.
 */
package org.sollerel.BelraRo.navig;

public final class TaskResult {
    public int timeSSS = -1;
    public int timeESS = -1;
    public double minDistanceToGoal = 10000000f;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskResult)) {
            return false;
        }
        TaskResult lhs = (TaskResult) obj;
        if (this.timeSSS != lhs.timeSSS) {
            return false;
        }
        if (this.timeESS != lhs.timeESS) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashCode.
        if (Double.compare(this.minDistanceToGoal, lhs.minDistanceToGoal) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(this.minDistanceToGoal);
        return (((this.timeSSS * 31) + this.timeESS) * 31) + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "Result(timeSSS=" + this.timeSSS + ", timeESS=" + this.timeESS + ", minDistanceToGoal=" + this.minDistanceToGoal + ')';
    }
}
