/*
 * Converts Instants to and from JSON for the web service Gson. Reading accepts a JSON null, a
 * number of epoch milliseconds or an ISO 8601 string; writing always produces the ISO string.
 */
package org.sollerel.BelraRo.airspace.xcgson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * Gson adapter of an {@link Instant} written as an ISO 8601 date-time ("2024-05-01T10:00:00Z",
 * also with an offset) or as milliseconds since the epoch.
 */
public final class ISODateAdapter implements JsonSerializer<Instant>, JsonDeserializer<Instant> {

    @Override
    public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        // A number is epoch milliseconds: 1500 reads as 1.5 seconds after the epoch.
        if (p.isNumber()) {
            return Instant.ofEpochMilli(p.getAsLong());
        }
        String s = p.getAsString();
        try {
            // A string that Instant.parse rejects is tried again as an OffsetDateTime, such as one
            // ending in +02:00.
            return Instant.parse(s);
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(s).toInstant();
            } catch (DateTimeParseException e2) {
                throw new JsonParseException("Bad date: " + s, e2);
            }
        }
    }

    @Override
    public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context) {
        // Always the Instant.toString form in UTC, so a time that was read as milliseconds is
        // written back as a string.
        return new JsonPrimitive(src.toString());
    }
}
