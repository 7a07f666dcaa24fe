/*
 * Checks that CoordinateParser turns degree strings into signed decimal degrees, with north and
 * east positive and south and west negative, and that it throws ParseException on malformed input.
 */
package org.sollerel.BelraRo.airspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CoordinateParserTest {
    private final CoordinateParser parser = new CoordinateParser();

    @Test
    public void parsesDegreesMinutesSecondsWithHemisphere() throws ParseException {
        assertEquals(46.5, parser.parseCoordinate("46:30:00 N"), 1e-9);
        // Minutes may carry a fraction and the hemisphere may follow without a space: 7 + 15.5 /
        // 60 is about 7.2583, negated for west.
        assertEquals(-(7 + 15.5 / 60), parser.parseCoordinate("7:15.5W"), 1e-9);
        assertEquals(-(12 + 1 / 60.0 + 30.5 / 3600), parser.parseCoordinate("12:01:30.5 s"), 1e-9);
        assertEquals(8.25, parser.parseCoordinate("8.25 E"), 1e-9);
    }

    @Test
    public void rejectsMalformedCoordinates() {
        assertThrows(ParseException.class, () -> parser.parseCoordinate("46:30:00 X"));
        assertThrows(ParseException.class, () -> parser.parseCoordinate("N46:30"));
        assertThrows(ParseException.class, () -> parser.parseCoordinate("46-30 N"));
        assertThrows(ParseException.class, () -> parser.parseCoordinate("46:30"));
    }
}
