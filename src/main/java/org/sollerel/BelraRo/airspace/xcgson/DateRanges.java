package org.sollerel.BelraRo.airspace.xcgson;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The validity of an airspace or airspace file: a list of date ranges (JSON: [[start,end],...]).
 */
public class DateRanges extends ArrayList<DateRange> {

    /** Whether one of the ranges contains the instant. */
    public boolean valid(Instant c) {
        // Half-open: a range 10:00–12:00 holds 10:00 but not 12:00.
        for (DateRange r : this) {
            if (!c.isBefore(r.start) && c.isBefore(r.end)) {
                return true;
            }
        }
        return false;
    }

    /** The range overlapping the window that starts first, or null when none does. */
    public DateRange getNextActivation(DateRange window) {
        DateRange next = null;
        // Because isBefore is strict, of ranges starting at the same instant the first in the list
        // is kept.
        for (DateRange r : this) {
            if (r.overlaps(window) && (next == null || r.start.isBefore(next.start))) {
                next = r;
            }
        }
        return next;
    }

    /**
     * The activation periods as text in the zone, one per line, in time order; from: the moment
     * "ended" is measured from (null: now); upcomingOnly: leave out the periods that have ended.
     */
    public String formatActivations(ZoneId zone, Instant from, boolean upcomingOnly) {
        Instant t = from != null ? from : Instant.now();
        // Sorts a copy, so this list keeps its order. An empty list gives "".
        ArrayList<DateRange> sorted = new ArrayList<>(this);
        sorted.sort((a, b) -> a.start.compareTo(b.start));
        // Locale.ENGLISH keeps the output the same whatever the device locale.
        DateTimeFormatter dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
        StringBuilder sb = new StringBuilder();
        for (DateRange r : sorted) {
            // A range ending exactly at t counts as ended.
            if (upcomingOnly && !r.end.isAfter(t)) {
                continue;
            }
            ZonedDateTime s = r.start.atZone(zone);
            ZonedDateTime e = r.end.atZone(zone);
            if (sb.length() > 0) {
                sb.append('\n');
            }
            // The day is compared in zone: a range ending on the same local day shows only the end
            // time, otherwise the full end date.
            sb.append(s.format(dateTime)).append(" - ")
                .append(s.toLocalDate().equals(e.toLocalDate()) ? e.format(time) : e.format(dateTime));
        }
        return sb.toString();
    }

    /** Whether one of the ranges overlaps the range c. */

    public boolean valid(DateRange c) {
        for (DateRange r : this) {
            if (r.overlaps(c)) {
                return true;
            }
        }
        return false;
    }
}
