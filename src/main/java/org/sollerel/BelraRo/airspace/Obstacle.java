/*
 * Represents one aerial obstacle as a polyline of points that carry an altitude, and reads it from
 * JSON through the nested Gson adapter. The adapter projects each [lon, lat, alt] triple to a
 * planar point and passes the list to the constructor. The constructor derives the bounding box at
 * once. The height label and the segment index are built lazily on first access. The key combines
 * the type with the first point's coordinates, so it needs at least one point; the adapter
 * enforces this.
 */
package org.sollerel.BelraRo.airspace;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import geodesy.BoundingBox;
import geodesy.LevelPoint;
import geodesy.PlanarPoint;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * An aerial obstacle (cable, power line...) of the obstacle files ("xcgeojson"): a polyline whose
 * points carry their altitude in meters above sea level.
 *
 * JSON: {"type":"POWER_LINE","heightAgl":45,"heightAmsl":812,"points":[[lon,lat,altAmsl],...]}
 */
@JsonAdapter(Obstacle.Adapter.class)
public final class Obstacle implements AirspaceElement {

    /** Kinds of obstacles, in the order of R.array.obstacleTypes. */
    public enum Type {
        CABLE,
        POWER_LINE,
        CABLE_CAR,
        OTHER,
    }

    public final Type type;
    public final List<LevelPoint> points;
    public final Double heightAgl;
    public final Double heightAmsl;
    public final BoundingBox bbox;
    /** Label of the height of the obstacle, " 45m AGL / 812m AMSL". */
    public final Lazy<String> topAmslHeight;
    /** Index of the obstacle's segments for nearest-point queries. */
    public final Lazy<SegmentTreeNode> segmentTree;

    public Obstacle(Type type, List<LevelPoint> points, Double heightAgl, Double heightAmsl) {
        this.type = type;
        this.points = points;
        this.heightAgl = heightAgl;
        this.heightAmsl = heightAmsl;
        // Takes the first point as the seed and the rest as extra points, so an empty list throws
        // here. The casts and the copy compile only because LevelPoint is a PlanarPoint.
        this.bbox = new BoundingBox((PlanarPoint) points.get(0), new ArrayList<PlanarPoint>(points.subList(1, points.size())));
        // Both lazies receive this instance and are evaluated on first access, not during
        // construction.
        this.topAmslHeight = LazyKt.lazy(new AltitudeLabels(this));
        this.segmentTree = LazyKt.lazy(new ConsecutivePairs(this));
    }

    public List<LevelPoint> getPoints() {
        return points;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /** An obstacle is a line (cable, power line), not a closed outline. */
    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public String getKey() {
        PlanarPoint p = points.get(0);
        // Locale.ROOT keeps the decimal separator a dot on every device. Two obstacles of the same
        // type that start at the same point, to six decimals, get the same key.
        return String.format(Locale.ROOT, "ob:%s:%.6f:%.6f", type.name(), p.x, p.y);
    }

    public static final class Adapter implements JsonDeserializer<Obstacle> {
        @Override
        public Obstacle deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
            JsonObject o = json.getAsJsonObject();
            // A missing "type" keeps OTHER. Matching ignores case, so "power_line" becomes
            // POWER_LINE, while an unknown name such as "power-line" falls back to OTHER in the
            // catch.
            Obstacle.Type type = Obstacle.Type.OTHER;
            if (o.has("type")) {
                try {
                    type = Obstacle.Type.valueOf(o.get("type").getAsString().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    type = Obstacle.Type.OTHER;
                }
            }
            JsonArray pts = o.getAsJsonArray("points");
            // Rejecting a missing or empty array here keeps the constructor's get(0) from failing.
            if (pts == null || pts.size() < 1) {
                throw new JsonParseException("Obstacle without points");
            }
            ArrayList<LevelPoint> points = new ArrayList<>(pts.size());
            for (JsonElement e : pts) {
                JsonArray p = e.getAsJsonArray();
                // Index 0 is longitude and index 1 is latitude, in that order, before projection.
                PlanarPoint pp = PlanarPoint.fromLonLat(p.get(0).getAsDouble(), p.get(1).getAsDouble());
                // The altitude is rounded to whole meters (812.6 becomes 813) and defaults to 0
                // when the point has only two values.
                int alt = p.size() > 2 ? (int) Math.round(p.get(2).getAsDouble()) : 0;
                points.add(new LevelPoint(pp.x, pp.y, alt));
            }
            // An absent or JSON null height stays null rather than 0.
            Double agl = o.has("heightAgl") && !o.get("heightAgl").isJsonNull() ? o.get("heightAgl").getAsDouble() : null;
            Double amsl = o.has("heightAmsl") && !o.get("heightAmsl").isJsonNull() ? o.get("heightAmsl").getAsDouble() : null;
            return new Obstacle(type, points, agl, amsl);
        }
    }
}
