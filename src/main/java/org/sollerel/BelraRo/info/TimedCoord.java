/*
 * Immutable pair of a time and a LonLat coordinate, with value equality over both fields.
 */
package org.sollerel.BelraRo.info;

import geodesy.LonLat;
import java.util.Objects;

public final class TimedCoord {
    public TimedCoord(long time, LonLat coord) {
        this.time = time;
        this.coord = coord;
    }
    public final long time;
    public final LonLat coord;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimedCoord)) {
            return false;
        }
        TimedCoord other = (TimedCoord) o;
        if (time != other.time) {
            return false;
        }
        // Objects.equals lets two null coords match.
        return Objects.equals(coord, other.coord);
    }

    @Override
    public int hashCode() {
        // Unlike equals, this calls coord.hashCode() directly, so it requires a non-null coord.
        return coord.hashCode() + (int) (time ^ time >>> 32) * 31;
    }

    @Override
    public String toString() {
        return "CoordItem(time=" + time + ", coord=" + coord + ")";
    }
}
