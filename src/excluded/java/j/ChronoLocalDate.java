/*
 * Declares, with no implementation, a date that is also a Temporal and is ordered against other
 * ChronoLocalDate values. Its field-update and amount-and-unit arithmetic methods are declared to
 * return ChronoLocalDate rather than the base Temporal type, so callers keep a date.
 */
package j$.time.chrono;

import j$.time.LocalTime;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalAmount;
import j$.time.temporal.TemporalField;
import j$.time.temporal.TemporalUnit;

public interface ChronoLocalDate extends Temporal, j$.time.temporal.k, Comparable<ChronoLocalDate> {
    ChronoLocalDate b(long newValue, TemporalField temporalField);

    ChronoLocalDate k(j$.time.temporal.k adjuster);

    d G(LocalTime localTime);

    int compareTo(ChronoLocalDate chronoLocalDate);

    @Override
    boolean d(TemporalField temporalField);

    @Override
    boolean equals(Object obj);

    k a();

    @Override
    int hashCode();

    int O();

    ChronoLocalDate c(long amount, TemporalUnit temporalUnit);

    ChronoLocalDate L(TemporalAmount temporalAmount);

    @Override
    String toString();

    /**
     * Counts the distance from this date to the given temporal in the given unit, under the
     * Temporal contract.
     */
    @Override
    long until(Temporal temporal, TemporalUnit temporalUnit);

    boolean r();

    l I();

    ChronoLocalDate A(long amount, TemporalUnit temporalUnit);

    long F();
}
