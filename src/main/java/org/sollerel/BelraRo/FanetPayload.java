package org.sollerel.BelraRo;

import geodesy.LonLat;

/** Decoding of FANET payloads (hex strings, two digits per byte) as the FANET module reports them. */
public final class FanetPayload {

    private FanetPayload() {
    }

    /**
     * The position in the first 6 bytes of a tracking (type 1) or ground tracking (type 7) payload:
     * latitude and longitude as signed 24-bit little-endian integers, scaled by 93206 and 46603 per
     * degree. Null when the payload is too short or not hex.
     */
    public static LonLat position(String payload) {
        // At least 12 hex digits are needed: 3 bytes of latitude, then 3 bytes of longitude.
        if (payload == null || payload.length() < 12)
            return null;
        try {
            int lat = int24(payload, 0);
            int lon = int24(payload, 6);
            // LonLat takes the longitude first. A raw latitude of 93206 is 1.0°. The largest
            // 24-bit value, 8388607, is about 90.0° of latitude or 180.0° of longitude.
            return new LonLat(lon / 46603.0, lat / 93206.0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int int24(String hex, int start) {
        int b0 = Integer.parseInt(hex.substring(start, start + 2), 16);
        int b1 = Integer.parseInt(hex.substring(start + 2, start + 4), 16);
        int b2 = Integer.parseInt(hex.substring(start + 4, start + 6), 16);
        // The first byte is the least significant. For example "FFFFFF" is 0xFFFFFF here and -1
        // after the sign extension.
        int v = b0 | (b1 << 8) | (b2 << 16);
        // sign extension of the 24-bit value
        return (v << 8) >> 8;
    }

    /** FANET aircraft type (0 other, 1 paraglider, 2 hang glider, 3 balloon, 4 glider, 5 powered, 6 helicopter, 7 UAV) to the FLARM type code. */
    public static int flarmAircraftType(int fanetType) {
        // Types not listed, including 0, map to 0.
        switch (fanetType) {
            case 1: return 7;
            case 2: return 6;
            case 3: return 11;
            case 4: return 1;
            case 5: return 8;
            case 6: return 3;
            case 7: return 13;
            default: return 0;
        }
    }
}
