package org.sollerel.BelraRo.live;

/**
 * Names of the FLARM-related codes, kept as ints (1-based enum ordinals) in the data classes:
 * the source of a FLARM name ({@link FlarmEntry#source}), the FLARM aircraft type and the state of a
 * sent live message; and the small string join used with them.
 */
public final class FlarmIds {

    /** Where a FLARM id -> name pairing came from; stored by name in the FlarmEntry table. */
    public enum Source {
        SrcFanet,
        SrcManual,
        SrcLive;

        /** the int code used in FlarmEntry.source (ordinal + 1) */
        public int code() {
            // Codes depend on declaration order: SrcFanet 1, SrcManual 2, SrcLive 3. Reordering or
            // inserting changes them and breaks the SRC_ constants below.
            return ordinal() + 1;
        }

        public static Source fromCode(int code) {
            Source[] values = values();
            // 0 and out-of-range codes throw instead of mapping to a default.
            if (code < 1 || code > values.length) {
                throw new IllegalArgumentException("Unknown FLARM source code " + code);
            }
            return values[code - 1];
        }
    }

    /**
     * Each must equal code() of the matching Source constant.
     */
    public static final int SRC_FANET = 1;
    public static final int SRC_MANUAL = 2;
    public static final int SRC_LIVE = 3;

    /** States of a sent live message ({@link SentMessage#state}). */
    public static final int MSG_PENDING = 1;
    public static final int MSG_SERVER_ACK = 2;
    public static final int MSG_DELIVERED = 3;

    private static final String[] AIRCRAFT_TYPES = {
            "UNKNOWN", "GLIDER", "TOWPLANE", "HELICOPTER", "PARACHUTE", "DROPPLANE", "HANGGLIDER",
            "PARAGLIDER", "POWERED", "JET", "UFO", "BALLOON", "AIRSHIP", "UAV", "GROUND_SUPPORT", "STATIC"
    };

    private FlarmIds() {
    }

    /** Joins the string forms of the parts. */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // A null part is appended as "null".
            sb.append(part);
        }
        return sb.toString();
    }

    public static String sourceName(int source) {
        return Source.fromCode(source).name();
    }

    public static int sourceFromName(String name) {
        // Stored names must be exact enum names; valueOf throws IllegalArgumentException
        // otherwise.
        return Source.valueOf(name).code();
    }

    /** Name of a FLARM aircraft type code (0..15). */
    public static String typeName(int aircraftType) {
        // Codes outside the table read as "UNKNOWN", the same as code 0.
        if (aircraftType < 0 || aircraftType >= AIRCRAFT_TYPES.length) {
            return "UNKNOWN";
        }
        return AIRCRAFT_TYPES[aircraftType];
    }

    public static String stateName(int state) {
        switch (state) {
            case MSG_PENDING:
                return "PENDING";
            case MSG_SERVER_ACK:
                return "SERVER_ACK";
            case MSG_DELIVERED:
                return "DELIVERED";
            default:
                // An unknown state gives the text "null", not a null reference.
                return "null";
        }
    }
}
