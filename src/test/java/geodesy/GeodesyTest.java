/*
 * Checks Geodesy against fixed numbers: one-degree steps east and north from the equator on the
 * ellipsoid and on a sphere, and a 25 km destination read back by the same two functions.
 */
package geodesy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeodesyTest {
    private final LonLat equator = new LonLat(0, 0);
    private final LonLat oneDegreeEast = new LonLat(1, 0);
    private final LonLat oneDegreeNorth = new LonLat(0, 1);

    // As every caller reads them: distance() gives the initial bearing, bearing() the length
    @Test
    public void distanceGivesTheBearingAndBearingTheLength() {
        assertEquals(90.0, Geodesy.distance(equator, oneDegreeEast, 2), 1e-6);
        assertEquals(0.0, Geodesy.distance(equator, oneDegreeNorth, 2), 1e-6);
        assertEquals(111_319.49, Geodesy.bearing(equator, oneDegreeEast, 2), 0.01);   // WGS84 equator
        assertEquals(110_574.39, Geodesy.bearing(equator, oneDegreeNorth, 2), 0.01);  // WGS84 meridian
        // With 1 as the third argument the one-degree step is the sphere arc, 6 371 000 m × π /
        // 180 ≈ 111 194.93 m, shorter than the 111 319.49 m given with 2.
        assertEquals(111_194.93, Geodesy.bearing(equator, oneDegreeEast, 1), 0.01);   // 6371 km sphere
    }

    @Test
    public void destinationLiesAtTheGivenCourseAndLength() {
        LonLat start = new LonLat(8.5, 46.8);
        LonLat end = Geodesy.vincentyDestination(start, 45.0, 25_000);
        assertEquals(45.0, Geodesy.distance(start, end, 2), 1e-6);
        assertEquals(25_000, Geodesy.bearing(start, end, 2), 1e-3);
    }
}
