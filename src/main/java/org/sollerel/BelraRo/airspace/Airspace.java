/*
 * Airspace polygon with lower and upper height limits, names, licence visibility flags, and a
 * mutable alert state with validity dates. getId builds a key once and caches it, and getKey
 * prefixes that key with "as:". isValidOn and isValidAt apply the same rules to a date range or to
 * an instant: the alert state is checked first, then the fallback dates, then the validity dates.
 */
package org.sollerel.BelraRo.airspace;

import java.time.Instant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.sollerel.BelraRo.airspace.xcgson.DateRange;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.airspace.xcgson.DateRanges;

public final class Airspace extends PolygonArea implements AirspaceElement {

    public final Height lowerLimit;
    public final Height upperLimit;

    public final String category;

    public final String name;
    public final String countryCode;
    public final int classCode;

    public final Long numericId;

    public final boolean visibleInFree;
    public final boolean visibleInPro;

    /**
     * Holds a UserState ordinal plus one; the default 1 is AUTO, so the dates decide until a
     * stored state is applied.
     */
    public int alertState = 1;

    public DateRanges validDates;

    /** Validity of the source file, set when the file shows its airspaces even if invalid. */
    public DateRanges fallbackDates;

    /**
     * Raw map from a language code to a String name, read by getLocalizedName.
     */
    public HashMap namesByLanguage;
    public String cachedId;

    /** Key under which the alert state is stored; the id is used when null. */
    public String overrideKey;
    /** Source of this airspace. */
    public String source;

    /**
     * fr and pr become visibleInFree and visibleInPro; p is handed to the polygon base class as
     * the outline.
     */
    public Airspace(ArrayList p, Height lowerLimit, Height upperLimit, String category, String name, int code,
                    Long numericId, String countryCode,
                    boolean fr, boolean pr) {
        super(p);
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;

        this.category = category;
        this.name = name;
        this.classCode = code;

        this.numericId = numericId;
        this.countryCode = countryCode;

        this.visibleInFree = fr;
        this.visibleInPro = pr;
    }

    /**
     * Tries the requested language, then "en", then whichever key the HashMap yields first, which
     * is not a defined order; returns null when the map is null or empty.
     */
    public String getLocalizedName(String lang) {
        if (namesByLanguage != null && namesByLanguage.size() > 0) {
            if (namesByLanguage.containsKey(lang)) {
                return (String) namesByLanguage.get(lang);
            }
            if (namesByLanguage.containsKey("en")) {
                return (String) namesByLanguage.get("en");
            }
            for (Object key : namesByLanguage.keySet()) {
                return (String) namesByLanguage.get(key);
            }
        }
        return null;
    }

    /**
     * Computed once into cachedId, so later changes to the fields it reads are not reflected.
     * Without numericId, vertices must be non-empty: x = 1.2345678 gives 1234567 % 1000 = 567, and
     * y = 0.5 gives 500000 % 1000 = 0, so the number is 567 + 1000 * 0 = 567; negative coordinates
     * give negative remainders.
     */
    public String getId() {
        if (cachedId == null) {
            if (numericId != null) {
                cachedId = String.format("%d", numericId);
            } else {
                cachedId = String.format("%s:%s:%s:%s:%d",
                    category, name, upperLimit.toString(), lowerLimit.toString(),
                    ((int) (((PlanarPoint) vertices.get(0)).x * 1000000) % 1000) + 1000 * ((int) (((PlanarPoint) vertices.get(0)).y * 1000000) % 1000));
            }
        }
        return cachedId;
    }

    @Override
    public String getKey() {
        return "as:" + getId();
    }

    public String getDescription() {
        return String.format("%s; %s-%s", name, upperLimit.toString(), lowerLimit.toString());
    }

    /**
     * A stored alert state decides on its own; otherwise the validity dates do.
     */
    public boolean isValidOn(DateRange c) {
        // alertState 1 (AUTO) falls through to the dates; 4 and 5 (PERMANENTLY_ACTIVE, ACTIVE) are
        // valid; 2, 3 and any other value are not.
        switch (alertState - 1) {
            case 0:
                break;
            case 3:
            case 4:
                return true;
            default:
                return false;
        }

        // When fallbackDates is set and does not cover c, an airspace whose classCode is not 2
        // counts as valid whatever validDates says.
        if (fallbackDates != null) {
            if (!fallbackDates.valid(c) && classCode != 2) {
                return true;
            }
        }

        if (validDates != null) {
            return validDates.valid(c);
        }

        return true;
    }

    /**
     * A stored alert state decides on its own; otherwise the validity dates do.
     */
    public boolean isValidAt(Instant c) {

        switch (alertState - 1) {
            case 0:
                break;
            case 3:
            case 4:
                return true;
            default:
                return false;
        }

        if (fallbackDates != null) {
            if (!fallbackDates.valid(c) && classCode != 2) {
                return true;
            }
        }

        if (validDates != null) {
            return validDates.valid(c);
        }

        return true;
    }

    /**
     * Keeps at most 12 characters and stops at a space found at index 7 or later: "ABCD EFGH IJKL"
     * keeps the space at index 4 and stops at the one at index 9, giving "ABCD EFGH".
     */
    public String getShortName() {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < name.length() && i < 12; i++) {
            if (name.charAt(i) == ' ' && i >= 7) {
                break;
            }
            r.append(name.charAt(i));
        }
        return r.toString();
    }

    @Override
    public String toString() {
        return name + ' ' + source.replace('/', ' ');
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public List getPoints() {
        return vertices;
    }

    /** The user's alert state of an airspace; alertState holds its ordinal + 1. */
    public enum UserState {
        /** By the validity dates */
        AUTO,
        PERMANENTLY_DISABLED,
        /** Disabled for today */
        DISABLED,
        PERMANENTLY_ACTIVE,
        /** Active for today */
        ACTIVE
    }
}
