package org.sollerel.BelraRo.navig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import geodesy.LonLat;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

/**
 * Reads a waypoint of a task (Waypoint.toJson: the file form with lon/lat/altSmoothed, or the QR
 * form with the polyline-encoded lonlataltrad) and gives the known waypoint it names, or a new
 * task waypoint (source 5) when no waypoint of the list matches.
 */
public final class WaypointParser {
    private WaypointParser() {
    }

    public static Waypoint parse(List list, JsonElement element) throws NavigationException {
        if (!(element instanceof JsonObject))
            throw new NavigationException("Waypoint object expected.");
        JsonObject js = (JsonObject) element;
        LonLat coord;
        double alt;
        String encoded = TaskJsonKeys.findString(js, TaskJsonKeys.lonLatAltRadKey);
        if (encoded != null) {
            List values = PlacesPaymentsDb.decodeWinch(encoded);
            if (values.size() < 3)
                throw new NavigationException("Invalid waypoint coordinates: " + encoded);
            coord = new LonLat(((Integer) values.get(0)) / 100000.0, ((Integer) values.get(1)) / 100000.0);
            alt = (Integer) values.get(2);
        } else {
            Double lon = findNumber(js, TaskJsonKeys.lonKey);
            Double lat = findNumber(js, TaskJsonKeys.latKey);
            if (lon == null || lat == null)
                throw new NavigationException("Waypoint without coordinates.");
            Integer a = TaskJsonKeys.findInteger(js, TaskJsonKeys.altSmoothedKey);
            coord = new LonLat(lon, lat);
            alt = a == null ? 0.0 : a;
        }
        String name = TaskJsonKeys.findString(js, TaskJsonKeys.nameKey);
        if (name == null)
            name = "";
        String description = encoded == null ? TaskJsonKeys.findString(js, TaskJsonKeys.descriptionKey) : null;
        boolean unknown = false;
        for (String k : TaskJsonKeys.isUnknownKey.keys.values()) {
            if (encoded == null && js.has(k) && js.get(k).isJsonPrimitive() && js.get(k).getAsJsonPrimitive().isBoolean())
                unknown = js.get(k).getAsBoolean();
        }

        for (Object o : list) {
            Waypoint w = (Waypoint) o;
            if (w.name.equals(name) && w.coord.distanceTo(coord, 2) < 50.0
                    && (description == null || description.equals(w.description)))
                return w;
        }
        return new Waypoint(coord, name, 5, description == null ? "" : description, null, alt, 0, 0,
                unknown);
    }

    private static Double findNumber(JsonObject js, TaskJsonKey key) {
        for (String k : key.keys.values()) {
            if (js.has(k))
                return js.get(k).getAsDouble();
        }
        return null;
    }
}
