/*
 * Immutable lift/tone entry with a copy helper and value-based equality. copy uses a bit mask to
 * choose which fields come from the source point, and the seenFields constructor is the
 * deserialization path that requires all four fields.
 */
package org.sollerel.BelraRo.info;

import kotlin.jvm.internal.Intrinsics;

public final class VarioProfileConfigPoint {
    public static final Companion Companion = new Companion();
    public final double lift;
    public final int freq, cycleMs, duty;

    public VarioProfileConfigPoint(double lift, int freq, int cycleMs, int duty) {
        this.lift = lift;
        this.freq = freq;
        this.cycleMs = cycleMs;
        this.duty = duty;
    }

    /**
     * Each set bit keeps the source's value and ignores the argument: 1 keeps lift, 2 freq, 4
     * cycleMs, 8 duty. For example, mask 14 keeps freq, cycleMs and duty and takes the new lift.
     */
    public static VarioProfileConfigPoint copy(VarioProfileConfigPoint varioProfileConfigPoint, double lift, int freq, int cycleMs, int duty, int i) {
        if ((i & 1) != 0) {
            lift = varioProfileConfigPoint.lift;
        }
        if ((i & 2) != 0) {
            freq = varioProfileConfigPoint.freq;
        }
        if ((i & 4) != 0) {
            cycleMs = varioProfileConfigPoint.cycleMs;
        }
        if ((i & 8) != 0) {
            duty = varioProfileConfigPoint.duty;
        }
        return new VarioProfileConfigPoint(lift, freq, cycleMs, duty);
    }

    public VarioProfileConfigPoint(int seenFields, double lift, int freq, int cycleMs, int duty) {
        // All four bits must be set. For example, seenFields 11 (lift, freq, duty) fails the check
        // because cycleMs is missing.
        if (15 != (seenFields & 0xf)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seenFields, 15, VarioProfileConfigPointSerializer.descriptor);
            throw null;
        }
        this.lift = lift;
        this.freq = freq;
        this.cycleMs = cycleMs;
        this.duty = duty;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof VarioProfileConfigPoint)) {
            return false;
        }
        VarioProfileConfigPoint varioProfileConfigPoint = (VarioProfileConfigPoint) object;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode
        // relies on doubleToLongBits, so the two stay consistent.
        return Double.compare(lift, varioProfileConfigPoint.lift) == 0 && freq == varioProfileConfigPoint.freq && cycleMs == varioProfileConfigPoint.cycleMs && duty == varioProfileConfigPoint.duty;
    }

    @Override
    public final int hashCode() {
        long longBitsToDouble = Double.doubleToLongBits(lift);
        // Overflow simply wraps, which is harmless for a hash.
        return (((((Long.hashCode(longBitsToDouble) * 31) + freq) * 31) + cycleMs) * 31) + duty;
    }

    @Override
    public final String toString() {
        return "VarioProfileConfigPoint(lift=" + lift + ", freq=" + freq + ", cycleMs=" + cycleMs + ", duty=" + duty + ')';
    }
}
