package org.sollerel.BelraRo.airspace.xcgson;

import java.time.Instant;
import java.util.ArrayList;

/**
 * The validity of an airspace or airspace file: a list of date ranges (JSON: [[start,end],...]).
 */
public class DateRanges extends ArrayList<DateRange> {

    /** Whether one of the ranges contains the instant. */
    public boolean valid(Instant c) {
        for (DateRange r : this) {
            if (!c.isBefore(r.start) && c.isBefore(r.end)) {
                return true;
            }
        }
        return false;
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
