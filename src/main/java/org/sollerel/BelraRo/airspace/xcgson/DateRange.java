/*
 * Holds a time range as two Instants and builds the ranges used for airspace checks and for the
 * flight day: 15 minutes from a fix or from now, or from a moment to the next local midnight in
 * AppConfig.timeZone. Local dates and times in the labels are formatted in that same zone. The
 * nested adapter reads and writes a range with Gson as a two-element JSON array.
 */
package org.sollerel.BelraRo.airspace.xcgson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;

public class DateRange {

    /**
     * Full date and time for range labels; formatRange pairs it with timeFormat when both ends
     * fall on one local day.
     */
    private static final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
    /** The time of day format of activation times (HH:mm), as the map renderer labels them */
    public static final DateTimeFormatter timeFormatter = timeFormat;

    public final Instant start;
    public final Instant end;
    /** start and end under the names the map renderer reads */
    public final Instant from;
    public final Instant to;

    /**
     * Stores each instant twice, under start/end and under from/to, so both pairs of names always
     * agree; neither argument is checked for null or for order.
     */
    public DateRange(Instant s, Instant e)
    {
        start = s;
        end = e;
        from = s;
        to = e;
    }

    public static DateRange defaultRange()
    {
        Instant first = Instant.now();
        // Truncating the zoned time to days gives local midnight of today, and adding one day
        // gives the next midnight, so at 14:30 local the range runs until 00:00 of the following
        // day.
        Instant last = first.atZone(AppConfig.timeZone).truncatedTo(ChronoUnit.DAYS).plusDays(1L).toInstant();

        return new DateRange(first, last);
    }

    public static DateRange fromStartDate(SensorsLocation flightSnapshot)
    {
        // A null snapshot falls back to the range that starts now.
        if (flightSnapshot != null) {
            // time is read as epoch milliseconds.
            Instant first = Instant.ofEpochMilli(flightSnapshot.time);
            // end is the start of the next day in the configured time zone
            Instant last = first.atZone(AppConfig.timeZone).truncatedTo(ChronoUnit.DAYS).plusDays(1L).toInstant();
            return new DateRange(first, last);
        } else {
            return defaultRange();
        }

    }

    /** The 15 minutes from the time of the fix, the window of the airspace checks. */
    public static DateRange fromLocation(SensorsLocation location)
    {
        // location must be non-null, since unlike fromStartDate there is no fallback; 900 seconds
        // is the 15 minutes, so a fix at 10:05:00 gives 10:05:00 to 10:20:00.
        Instant first = Instant.ofEpochMilli(location.time);
        return new DateRange(first, first.plusSeconds(900));
    }

    /** The airspace check window of a fix (as fromLocation). */
    public static DateRange forFix(SensorsLocation location)
    {
        return fromLocation(location);
    }

    /** The window of the airspace checks starting now (15 minutes). */
    public static DateRange now()
    {
        Instant first = Instant.now();
        return new DateRange(first, first.plusSeconds(900));
    }

    /** The zone local dates and times are shown in (the configured time zone). */
    public final transient java.time.ZoneId zone = AppConfig.timeZone;

    /** The beginning of the range (for now(): the current moment). */
    public Instant getInstant()
    {
        return start;
    }

    public String formatRange(boolean sharedDay)

    {
        // Both ends are converted to the configured zone before their dates are compared, so the
        // same day means the same local calendar day.
        ZonedDateTime startL = start.atZone(AppConfig.timeZone);
        ZonedDateTime endL = end.atZone(AppConfig.timeZone);

        String s;
        // With sharedDay true and a 10:00 to 12:00 range on one local day, the full start is
        // followed only by "12:00"; a range that crosses local midnight always shows both dates.
        if (sharedDay && startL.toLocalDate().equals(endL.toLocalDate()))
            s = startL.format(dateTimeFormat) + " - " + endL.format(timeFormat);
        else
            s = startL.format(dateTimeFormat) + " - " + endL.format(dateTimeFormat);

        return s;
    }

    public String formatTransition(DateRange other)
    {
        String s;

        // The checks run in order against other: if this range starts later, only its local start
        // is shown as "HH:mm→"; else if it ends later, the result is "→24:00"; else its local end
        // is shown as "→HH:mm". For other spanning 00:00 to 24:00 and this range 09:00 to 11:00,
        // the result is "09:00→".
        if (start.isAfter(other.start))
            s = start.atZone(AppConfig.timeZone).format(timeFormat) + "→";
        else if (end.isAfter(other.end))
            s = "\u219224:00";
        else
            s = "→"+end.atZone(AppConfig.timeZone).format(timeFormat);

        return s;
    }

    public boolean overlaps(DateRange other)
    {
        // The comparisons are strict, so ranges that only touch, such as one ending at 12:00 and
        // another starting at 12:00, do not overlap.
        return end.isAfter(other.start) && start.isBefore(other.end);
    }

    public boolean contains(Instant date)
    {
        // Both ends are exclusive, so the start instant itself is not contained.
        return date.isAfter(start) && date.isBefore(end);
    }

    @Override
    public String toString()
    {
        return "Range(" + start.toString() + ", "+ end.toString() + ")";
    }

    /**
     * A range is written as [start, end], with each Instant serialized through the Gson context,
     * so the Instant handling of that Gson instance decides the element format.
     */
    public static final class DateRangeAdapter implements JsonSerializer<DateRange>, JsonDeserializer<DateRange> {
        public DateRangeAdapter() {}

        @Override
        public DateRange deserialize(JsonElement jsonElement,
                                     java.lang.reflect.Type type,
                                     JsonDeserializationContext jsonDeserializationContext)
        {
            if (jsonElement == null) {
                return null;
            }
            // Anything but a JSON array is rejected, with the element's string form as the
            // message.
            if (!(jsonElement instanceof JsonArray)) {
                throw new JsonSyntaxException(jsonElement.getAsString());
            }
            JsonArray ja = jsonElement.getAsJsonArray();
            if (ja.size() != 2) {
                throw new JsonSyntaxException("Incorrect array member count.");
            }
            // Each member is read through the context as an Instant; a member that comes back null
            // is rejected below, so no range with a null end is built.
            Instant start = jsonDeserializationContext.deserialize(ja.get(0), Instant.class);
            Instant end = jsonDeserializationContext.deserialize(ja.get(1), Instant.class);

            if ((start == null) || (end == null)) {
                throw new JsonSyntaxException("Incorrect array members.");
            }
            return new DateRange(start, end);
        }
        @Override
        public JsonElement serialize(DateRange coordinate, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            JsonArray ja = new JsonArray();
            // The order matters because deserialize reads element 0 as start and element 1 as end.
            ja.add(jsonSerializationContext.serialize(coordinate.start));
            ja.add(jsonSerializationContext.serialize(coordinate.end));
            return ja;
        }
    }

}
