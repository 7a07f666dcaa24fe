/*
 * Builds the shared Gson that reads the airspace web service JSON. Four adapters are registered on
 * it: Instant through ISODateAdapter, DateRange through its own adapter, DateRanges as a JSON
 * array, and Airspace read by hand from its object. The Airspace adapter reads its validity
 * through the deserialization context, so those ranges go through the same registered adapters.
 */
package org.sollerel.BelraRo.airspace.xcgson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import geodesy.PlanarPoint;

import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.Height;
import org.sollerel.BelraRo.airspace.ParseException;

/**
 * The Gson of the airspace web service files: dates as ISO 8601, validities as [[start,end],...]
 * and airspaces as
 * {"id":1,"name":"..","category":"CTR","class":1,"country":"CZ","lower":"GND","upper":"FL95",
 *  "points":[[lon,lat],...],"valid":[[start,end]],"names":{"en":".."},"key":"..",
 *  "visibleInFree":true,"visibleInPro":true}
 * (limits as in OpenAir files).
 */
public final class GsonHolder {
    private GsonHolder() {
    }

    /**
     * Builds an Airspace from its JSON object; the points and both limits are required, and any
     * problem with them becomes a JsonParseException.
     */
    public static final JsonDeserializer<Airspace> airspaceAdapter = (json, typeOfT, context) -> {
        JsonObject o = json.getAsJsonObject();
        JsonArray pts = o.getAsJsonArray("points");
        // Fewer than two points, or a missing points array, is rejected; "points":[[14.4,50.1]]
        // throws.
        if (pts == null || pts.size() < 2) {
            throw new JsonParseException("Airspace without points");
        }
        ArrayList<PlanarPoint> points = new ArrayList<>(pts.size());
        for (JsonElement e : pts) {
            JsonArray p = e.getAsJsonArray();
            // Each pair is read as longitude first, then latitude; elements after the second are
            // ignored.
            points.add(PlanarPoint.fromLonLat(p.get(0).getAsDouble(), p.get(1).getAsDouble()));
        }
        Height lower;
        Height upper;
        try {
            lower = Height.parse(o.get("lower").getAsString());
            upper = Height.parse(o.get("upper").getAsString());
        } catch (ParseException | NullPointerException e) {
            throw new JsonParseException("Airspace limits");
        }
        // Absent fields take defaults: category "MISSING", class 1, id null, country null (also
        // for JSON null), and both visibility flags true. The name has no default.
        Airspace a = new Airspace(points, lower, upper,
                o.has("category") ? o.get("category").getAsString() : "MISSING",
                o.get("name").getAsString(),
                o.has("class") ? o.get("class").getAsInt() : 1,
                o.has("id") ? o.get("id").getAsLong() : null,
                o.has("country") && !o.get("country").isJsonNull() ? o.get("country").getAsString() : null,
                !o.has("visibleInFree") || o.get("visibleInFree").getAsBoolean(),
                !o.has("visibleInPro") || o.get("visibleInPro").getAsBoolean());
        if (o.has("valid") && !o.get("valid").isJsonNull()) {
            // Passing through the context uses dateRangesAdapter below.
            a.validDates = context.deserialize(o.get("valid"), DateRanges.class);
        }
        if (o.has("names") && o.get("names").isJsonObject()) {
            HashMap<String, String> names = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("names").entrySet()) {
                // Each language value must be a JSON string.
                names.put(e.getKey(), e.getValue().getAsString());
            }
            a.namesByLanguage = names;
        }
        if (o.has("key") && !o.get("key").isJsonNull()) {
            a.overrideKey = o.get("key").getAsString();
        }
        return a;
    };

    /**
     * Turns [[start,end],...] into DateRanges, one DateRange per inner element, keeping their
     * order.
     */
    public static final JsonDeserializer<DateRanges> dateRangesAdapter = (json, typeOfT, context) -> {
        DateRanges r = new DateRanges();
        for (JsonElement e : json.getAsJsonArray()) {
            r.add(context.deserialize(e, DateRange.class));
        }
        return r;
    };

    /**
     * Each adapter applies to exactly its registered type.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Instant.class, new ISODateAdapter())
            .registerTypeAdapter(DateRange.class, new DateRange.DateRangeAdapter())
            .registerTypeAdapter(DateRanges.class, dateRangesAdapter)
            .registerTypeAdapter(Airspace.class, airspaceAdapter)
            .create();
}
