package org.sollerel.BelraRo.info;

/**
 * The geoid separation (height of the geoid above the WGS84 ellipsoid, m) as the GPS reports it in
 * its $xxGGA sentences (field 11). The geoid changes slowly, so the value reported at the pilot's
 * position serves for the nearby aircraft that FANET reports; 0 until a GPS has reported one.
 */
public final class Geoid {
    /**
     * 0 until a GGA sentence brings a parsable separation.
     */
    private volatile double lastSeparation;

    /**
     * lon and lat are ignored: every position gets the last reported value.
     */
    public double separation(double lon, double lat) {
        return lastSeparation;
    }

    /** Takes the separation field of a GGA sentence split at its commas (field 0 is the sentence id). */
    public void updateFromGga(String[] fields) {
        // An empty or unparsable field leaves the previous value in place.
        if (fields.length > 11 && !fields[11].isEmpty()) {
            try {
                lastSeparation = Double.parseDouble(fields[11]);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
