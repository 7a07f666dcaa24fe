/*
 * Immutable waypoint value holding a position, name, source code, description, optional file name,
 * altitude, place type and size, and an unknown flag. Factories build waypoints from files or
 * places and fill the unused fields through the masked constructor. Three match methods accept
 * candidates within a distance under 1 and an altitude gap under about 0.01. toJson writes either
 * a compact QR form or full keyed fields, depending on the TaskVersion.
 */
package org.sollerel.BelraRo.navig;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.math.MathKt;

import geodesy.Geodesy;
import geodesy.LonLat;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

public final class Waypoint {
    public final LonLat coord;
    public final String name;
    public final int source;
    public final String description;
    public final String filename;
    public final double alt;
    public final int placeType;
    public final int placeSize;
    public final boolean isUnknown;

    /**
     * A source of 0 is rejected with a NullPointerException named "source", and so are a null name
     * and description; coord is not checked here.
     */
    public Waypoint(LonLat coord, String name, int source, String description, String filename, double alt, int placeType, int placeSize, boolean isUnknown) {
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        if (source == 0) throw new NullPointerException("source");
        Intrinsics.checkNotNullParameter(description, "description");
        this.coord = coord;
        this.name = name;
        this.source = source;
        this.description = description;
        this.filename = filename;
        this.alt = alt;
        this.placeType = placeType;
        this.placeSize = placeSize;
        this.isUnknown = isUnknown;
    }

    /**
     * Copies every field of wp except source and filename, which take the given values; wp.coord
     * must not be null.
     */
    public static Waypoint withSourceAndFilename(Waypoint wp, int source, String filename) {
        LonLat coord = wp.coord;
        String name = wp.name;
        String description = wp.description;
        double alt = wp.alt;
        int placeType = wp.placeType;
        int placeSize = wp.placeSize;
        boolean isUnknown = wp.isUnknown;
        Intrinsics.checkNotNullParameter(coord, "coord");
        Intrinsics.checkNotNullParameter(name, "name");
        if (source == 0) throw new NullPointerException("source");
        Intrinsics.checkNotNullParameter(description, "description");
        return new Waypoint(coord, name, source, description, filename, alt, placeType, placeSize, isUnknown);
    }

    public static final Waypoint create(String fn, int index, String name, String description, LonLat coord, double alt) {
        Intrinsics.checkNotNullParameter(fn, "fn");
        if (index == 0) throw new NullPointerException("source");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        // Mask 448 sets bits 64, 128 and 256, so placeType and placeSize become 0 and isUnknown
        // becomes false.
        return new Waypoint(coord, name, index, description, fn, alt, 0, 0, false, 448);
    }

    public static final Waypoint createPlace(String title, int type, int size, String description, LonLat coord, double alt) {
        Intrinsics.checkNotNullParameter(title, "name");

        // A null description gives an empty string. Otherwise it is lowercased in the root locale
        // and wrapped in parentheses, so "Field" becomes "(field)".
        String str = "";
        if (description != null) {
            String s = description.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(s, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            s = "(" + s + ")";
            if (s != null) {
                str = s;
            }
        }
        // Source is 1. Mask 272 sets bits 16 and 256, forcing filename to null and isUnknown to
        // false.
        return new Waypoint(coord, title, 1, str, null, alt, type, size, false, 272);
    }

    public final boolean matchesDetails(String name, String description, LonLat coord, double alt) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");

        // A null coord or a non-finite alt gives false. All tests must pass, and name and
        // description must match exactly.
        return (coord != null
                && Geodesy.haversineDistanceBetween(coord, this.coord) < 1.0
                && !(Double.isInfinite(alt) || Double.isNaN(alt))
                && Math.abs(alt - this.alt) < 0.009999999776482582
                && Intrinsics.areEqual(name, this.name)
                && Intrinsics.areEqual(description, this.description));
    }

    public final boolean matchesNameAndCoord(String name, LonLat coord, double alt) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(coord, "coord");
        // Applies the same position and altitude tests as matchesDetails but ignores the
        // description.
        boolean z = Geodesy.haversineDistanceBetween(coord, this.coord) < 1.0 && !(Double.isInfinite(alt) || Double.isNaN(alt)) && Math.abs(alt - this.alt) < 0.009999999776482582 && Intrinsics.areEqual(name, this.name);
        return z;
    }

    public final boolean isNear(Waypoint wpt) {
        // Runs the same tests as matchesDetails on the fields of wpt, and a null wpt gives false.
        // Unlike equals, it ignores source, filename and place data.
        return (wpt != null
                && Geodesy.haversineDistanceBetween(wpt.coord, this.coord) < 1.0
                && !(Double.isInfinite(wpt.alt) || Double.isNaN(wpt.alt))
                && Math.abs(wpt.alt - this.alt) < 0.009999999776482582
                && Intrinsics.areEqual(wpt.name, this.name)
                && Intrinsics.areEqual(wpt.description, this.description));
    }

    public final JsonObject toJson(TaskVersion state) {
        JsonObject gsonObject = new JsonObject();
        // The QR form packs lon and lat, scaled by 100000 and rounded, plus the truncated altitude
        // into one encoded string. For example, lon 7.123456 gives 712346 and alt 512.9 gives 512.
        if (state == TaskVersion.TASK_VERSION_QR) {
            int[] valuesArray = new int[3];
            valuesArray[0] = MathKt.roundToInt(this.coord.lon * (double) 100000);
            valuesArray[1] = MathKt.roundToInt(this.coord.lat * (double) 100000);
            valuesArray[2] = (int) this.alt;
            ArrayList<int[]> values = new ArrayList<>();
            values.add(valuesArray);
            String encodedValues = PlacesPaymentsDb.encodeWinch(values);
            TaskJsonKeys.putString(gsonObject, state, TaskJsonKeys.lonLatAltRadKey, encodedValues);
        } else {
            TaskJsonKeys.putNumber(gsonObject, state, TaskJsonKeys.lonKey, this.coord.lon);
            TaskJsonKeys.putNumber(gsonObject, state, TaskJsonKeys.latKey, this.coord.lat);
            TaskJsonKeys.putNumber(gsonObject, state, TaskJsonKeys.altSmoothedKey, (int) this.alt);
        }

        TaskJsonKeys.putString(gsonObject, state, TaskJsonKeys.nameKey, this.name);
        // The QR form leaves out the description and the unknown flag. Other versions write the
        // flag only when it is true.
        if (state != TaskVersion.TASK_VERSION_QR) {
            TaskJsonKeys.putString(gsonObject, state, TaskJsonKeys.descriptionKey, this.description);
            if (this.isUnknown) {
                TaskJsonKeys.putValue(gsonObject, state, TaskJsonKeys.isUnknownKey, new JsonPrimitive(Boolean.TRUE));
            }
        }
        return gsonObject;
    }

    /**
     * Each set bit in dummy replaces one argument with its default: 8 sets description to "", 16
     * filename to null, 32 alt to 0, 64 placeType to 0, 128 placeSize to 0, and 256 isUnknown to
     * false. Other bits have no effect.
     */
    public Waypoint(LonLat coord, String name, int source, String description, String filename, double alt, int placeType, int placeSize, boolean isUnknown, int dummy) {
        this(coord, name, source, (dummy & 8) != 0 ? "" : description, (dummy & 16) != 0 ? null : filename, (dummy & 32) != 0 ? (double) 0 : alt, (dummy & 64) != 0 ? 0 : placeType, (dummy & 128) != 0 ? 0 : placeSize, (dummy & 256) != 0 ? false : isUnknown);
    }

    /**
     * Combines the same nine fields that equals compares, so equal waypoints get equal hashes; a
     * null filename adds 0.
     */
    public int hashCode() {
        int hash = this.coord.hashCode() * 31;
        hash = (hash + this.name.hashCode()) * 31;
        hash = ((this.source - 1) + hash) * 31;
        hash = (hash + this.description.hashCode()) * 31;
        hash = (hash + (this.filename == null ? 0 : this.filename.hashCode())) * 31;
        long bits = Double.doubleToLongBits(this.alt);
        hash = (((hash + (int) (bits ^ bits >>> 32)) * 31 + this.placeType) * 31 + this.placeSize) * 31;
        return hash + (this.isUnknown ? 1 : 0);
    }

    /**
     * Compares all nine fields by value. alt uses Double.compare, so NaN equals NaN.
     */
    public boolean equals(Object other) {
        boolean z;
        if (this == other) return true;
        if (!(other instanceof Waypoint)) return false;
        Waypoint o = (Waypoint) other;
        if (!Intrinsics.areEqual(this.coord, o.coord)) return false;
        if (!Intrinsics.areEqual(this.name, o.name)) return false;
        if (this.source != o.source) return false;
        if (!Intrinsics.areEqual(this.description, o.description)) return false;
        if (!Intrinsics.areEqual(this.filename, o.filename)) return false;
        if (Double.compare(this.alt, o.alt) != 0) return false;
        if (this.placeType != o.placeType) return false;
        if (this.placeSize != o.placeSize) return false;
        if (this.isUnknown != o.isUnknown) z = false;
        else z = true;
        return z;
    }

    public String toString() {
        String str = "Waypoint(coord=" + this.coord + ", name=" + this.name + ", source=" + this.source + ", description=" + this.description + ", filename=" + this.filename + ", alt=" + this.alt + ", placeType=" + this.placeType + ", placeSize=" + this.placeSize + ", isUnknown=" + this.isUnknown + ")";
        return str;
    }
}
