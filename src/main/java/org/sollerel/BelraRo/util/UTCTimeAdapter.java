/*
 * Converts GregorianCalendar fields to and from ISO-8601 text in UTC for Gson: read passes JSON
 * null through and sends other strings to parse, and write sends non-null values to format.
 */
package org.sollerel.BelraRo.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Gson adapter (@JsonAdapter) for GregorianCalendar fields that the servers send as ISO-8601 time
 * stamps ("2024-05-01T10:20:30Z", with or without fractions or an offset); written back in UTC.
 */
public class UTCTimeAdapter extends TypeAdapter<GregorianCalendar> {
    /**
     * withZone is needed here, because a pattern with date fields cannot format a bare Instant
     * without a zone.
     */
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static GregorianCalendar parse(String s) {
        Instant instant;
        try {
            // This accepts a suffix of "Z" or "+02:00"; text with no offset fails here and takes
            // the UTC fallback.
            instant = OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            // no offset given: the time is UTC
            instant = java.time.LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        }
        // The calendar's fields read in GMT, but the instant itself is carried only by the
        // millisecond value.
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(instant.toEpochMilli());
        return c;
    }

    public static String format(GregorianCalendar c) {
        Instant instant = Instant.ofEpochMilli(c.getTimeInMillis());
        // For example, 10:20:30.000 ends in ...30Z and 10:20:30.250 ends in ...30.250Z.
        return (c.getTimeInMillis() % 1000L == 0L ? SECONDS : MILLIS).format(instant);
    }

    @Override
    public void write(JsonWriter out, GregorianCalendar value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format(value));
        }
    }

    @Override
    public GregorianCalendar read(JsonReader in) throws IOException {
        // Checking with peek first is needed because nextString throws on a JSON null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String s = in.nextString();
        try {
            return parse(s);
        } catch (DateTimeParseException e) {
            throw new IOException("Bad time stamp: " + s, e);
        }
    }
}
