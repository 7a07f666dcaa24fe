/*
 * Pairs a fix timestamp with two millisecond offsets fixed at construction: a built-in offset for
 * timestamps up to a cutoff, and the rollover offset configured at that moment.
 */
package org.sollerel.BelraRo;

import org.sollerel.BelraRo.config.AppConfig;

public final class RolloverOffset {
    public final long builtinOffsetMillis;
    public final long configuredOffsetMillis;
    public final long timestampMillis;

    public RolloverOffset(long timestamp) {
        this.timestampMillis = timestamp;
        // The built-in offset applies only when 1 <= timestamp <= 1588291200000; timestamp 0 or
        // anything later gets 0.
        this.builtinOffsetMillis = ((timestamp == 0 || 1 > timestamp || timestamp >= 1588291200001L) ? 0 : 1) != 0 ? 619315200000L : 0L;
        this.configuredOffsetMillis = ((Number) AppConfig.gpsRolloverOffset.get()).longValue();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RolloverOffset)) {
            return false;
        }
        // Equality and hashCode use only timestampMillis.
        return this.timestampMillis == ((RolloverOffset) obj).timestampMillis;
    }

    @Override
    public final int hashCode() {
        long value = this.timestampMillis;
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public final String toString() {
        return "RolloverOffset{builtin=" + this.builtinOffsetMillis + ", configured=" + this.configuredOffsetMillis + "}";
    }
}
