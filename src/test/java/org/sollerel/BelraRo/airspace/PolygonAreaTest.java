/*
 * Checks PolygonArea.contains against an L-shaped outline whose notch lies inside the bounding
 * square but outside the polygon.
 */
package org.sollerel.BelraRo.airspace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import geodesy.PlanarPoint;

import java.util.Arrays;

import org.junit.Test;

public class PolygonAreaTest {
    // An L: the square 0..4 x 0..4 without its upper right quarter 2..4 x 2..4
    private final PolygonArea area = new PolygonArea(Arrays.asList(
            new PlanarPoint(0, 0), new PlanarPoint(4, 0), new PlanarPoint(4, 2),
            new PlanarPoint(2, 2), new PlanarPoint(2, 4), new PlanarPoint(0, 4)));

    @Test
    public void containsPointsInsideByTheEvenOddRule() {
        assertTrue(area.contains(1, 1));
        // (3,1) lies in the lower arm, which runs out to x = 4.
        assertTrue(area.contains(3, 1));
        assertTrue(area.contains(1, 3));
    }

    @Test
    public void excludesTheNotchAndTheOutside() {
        // Under the even-odd rule a rightward ray from (3,3) meets no edge, an even count, so the
        // notch point is outside.
        assertFalse(area.contains(3, 3));      // inside the outline, outside the polygon
        assertFalse(area.contains(5, 1));
        assertFalse(area.contains(-1, 3));
    }
}
