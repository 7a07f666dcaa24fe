package org.sollerel.BelraRo.airspace.xcgson;

import ac.d_2;
import ac.s_2;

import cc.b_2;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import org.sollerel.BelraRo.FlightSnapshot;
import org.sollerel.BelraRo.config.AppConfig;

public class DateRange {

    private static final b_2 dateTimeFormat = b_2.h("dd.MM.yyyy HH:mm");
    private static final b_2 timeFormat = b_2.h("HH:mm");

    public final d_2 start;
    public final d_2 end;

    public DateRange(d_2 s, d_2 e)
    {
        start = s;
        end = e;
    }

    public static DateRange defaultRange()
    {
        d_2 first = d_2.Q();
        d_2 last = first.C(AppConfig.timeZone).p0(ec.b_2.DAYS).g0(1L).M();

        return new DateRange(first, last);
    }

    public static DateRange fromStartDate(FlightSnapshot flightSnapshot)
    {
        if (flightSnapshot != null) {
            d_2 first = d_2.R(flightSnapshot.timestamp);
            // end is the start of the next day in the configured time zone
            d_2 last = first.C(AppConfig.timeZone).p0(ec.b_2.DAYS).g0(1L).M();
            return new DateRange(first, last);
        } else {
            return defaultRange();
        }

    }

    public String formatRange(boolean sharedDay)
    {
        s_2 startL = start.C(AppConfig.timeZone);
        s_2 endL = end.C(AppConfig.timeZone);

        String s;
        if (sharedDay && startL.N().equals(endL.N()))
            s = startL.D(dateTimeFormat) + " - " + endL.D(timeFormat);
        else
            s = startL.D(dateTimeFormat) + " - " + endL.D(dateTimeFormat);

        return s;
    }

    public String formatTransition(DateRange other)
    {
        String s;

        if (start.L(other.start))
            s = start.C(AppConfig.timeZone).D(timeFormat) + "→";
        else if (end.L(other.end))
            s = "\u219224:00";
        else
            s = "→"+end.C(AppConfig.timeZone).D(timeFormat);

        return s;
    }

    public boolean overlaps(DateRange other)
    {
        return end.L(other.start) && start.M(other.end);
    }

    public boolean contains(d_2 date)
    {
        return date.L(start) && date.M(end);
    }

    @Override
    public String toString()
    {
        return "Range(" + start.toString() + ", "+ end.toString() + ")";
    }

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
            if (!(jsonElement instanceof JsonArray)) {
                throw new JsonSyntaxException(jsonElement.getAsString());
            }
            JsonArray ja = jsonElement.getAsJsonArray();
            if (ja.size() != 2) {
                throw new JsonSyntaxException("Incorrect array member count.");
            }
            d_2 start = jsonDeserializationContext.deserialize(ja.get(0), d_2.class);
            d_2 end = jsonDeserializationContext.deserialize(ja.get(1), d_2.class);

            if ((start == null) || (end == null)) {
                throw new JsonSyntaxException("Incorrect array members.");
            }
            return new DateRange(start, end);
        }
        @Override
        public JsonElement serialize(DateRange coordinate, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            JsonArray ja = new JsonArray();
            ja.add(jsonSerializationContext.serialize(coordinate.start));
            ja.add(jsonSerializationContext.serialize(coordinate.end));
            return ja;
        }
    }

}
