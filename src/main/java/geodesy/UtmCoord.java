/*
 * Converts a WGS84 longitude and latitude to UTM. It first picks the zone and band from the
 * wrapped and clamped position. It then applies the transverse Mercator series around the zone's
 * central meridian with scale factor 0.9996. Instances only hold values; fromLonLat does the
 * computing.
 */
package geodesy;

/**
 * A position in the UTM grid (WGS84): zone number, latitude band letter, easting and northing
 * in metres (false easting 500 km; false northing 10000 km on the southern hemisphere).
 */
public final class UtmCoord {
    /**
     * Bands of 8° starting at 80 S. The doubled X covers the clamped maximum of 84, where (84 +
     * 80) / 8 = 20.5 gives index 20.
     */
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWXX";
    private static final double K0 = 0.9996;

    public final int zone;
    public final char band;
    public final double easting;
    public final double northing;

    public UtmCoord(int zone, char band, double easting, double northing) {
        this.zone = zone;
        this.band = band;
        this.easting = easting;
        this.northing = northing;
    }

    public int getZone() {
        return zone;
    }

    public char getBand() {
        return band;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }

    /** The UTM coordinates of a WGS84 position (transverse Mercator series, as in the USGS formulas). */
    public static UtmCoord fromLonLat(LonLat coord) {
        double lon = coord.lon;
        // A polar latitude is converted as if it were at 84 N or 80 S.
        double lat = Math.max(-80.0, Math.min(84.0, coord.lat));
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;

        // Example: lon 10 gives floor(190 / 6) + 1 = 32; at lat 45 the band is BANDS[floor(125 /
        // 8)] = BANDS[15] = 'T'.
        int zone = (int) Math.floor((lon + 180.0) / 6.0) + 1;
        if (zone > 60) {
            zone = 60;
        }
        // the exceptions of south-west Norway and Svalbard
        if (lat >= 56.0 && lat < 64.0 && lon >= 3.0 && lon < 12.0) {
            // Example: lat 60, lon 5 would be zone 31 but is moved to 32.
            zone = 32;
        } else if (lat >= 72.0) {
            if (lon >= 0.0 && lon < 9.0) {
                zone = 31;
            } else if (lon >= 9.0 && lon < 21.0) {
                zone = 33;
            } else if (lon >= 21.0 && lon < 33.0) {
                zone = 35;
            } else if (lon >= 33.0 && lon < 42.0) {
                zone = 37;
            }
        }
        char band = BANDS.charAt((int) Math.floor((lat + 80.0) / 8.0));

        // The same WGS84 values as Ellipsoid.WGS84, written out here.
        double a = 6378137.0;
        double f = 1.0 / 298.257223563;
        double e2 = f * (2.0 - f);
        double ep2 = e2 / (1.0 - e2);

        double phi = Math.toRadians(lat);
        // The central meridian of the zone: zone 32 gives 31 · 6 − 180 + 3 = 9°, so lon 10 has a
        // dLambda of 1°.
        double lambda0 = Math.toRadians((zone - 1) * 6 - 180 + 3);
        double dLambda = Math.toRadians(lon) - lambda0;

        double sinPhi = Math.sin(phi);
        double cosPhi = Math.cos(phi);
        double tanPhi = Math.tan(phi);
        double n = a / Math.sqrt(1.0 - e2 * sinPhi * sinPhi);
        double t = tanPhi * tanPhi;
        double c = ep2 * cosPhi * cosPhi;
        double aa = cosPhi * dLambda;

        double e4 = e2 * e2;
        double e6 = e4 * e2;
        double m = a * ((1.0 - e2 / 4.0 - 3.0 * e4 / 64.0 - 5.0 * e6 / 256.0) * phi
                - (3.0 * e2 / 8.0 + 3.0 * e4 / 32.0 + 45.0 * e6 / 1024.0) * Math.sin(2.0 * phi)
                + (15.0 * e4 / 256.0 + 45.0 * e6 / 1024.0) * Math.sin(4.0 * phi)
                - (35.0 * e6 / 3072.0) * Math.sin(6.0 * phi));

        double easting = K0 * n * (aa + (1.0 - t + c) * Math.pow(aa, 3) / 6.0
                + (5.0 - 18.0 * t + t * t + 72.0 * c - 58.0 * ep2) * Math.pow(aa, 5) / 120.0) + 500000.0;
        double northing = K0 * (m + n * tanPhi * (aa * aa / 2.0
                + (5.0 - t + 9.0 * c + 4.0 * c * c) * Math.pow(aa, 4) / 24.0
                + (61.0 - 58.0 * t + t * t + 600.0 * c - 330.0 * ep2) * Math.pow(aa, 6) / 720.0));
        if (lat < 0.0) {
            // Southern points add the 10,000 km false northing, so their northings stay positive.
            northing += 10000000.0;
        }
        return new UtmCoord(zone, band, easting, northing);
    }
}
