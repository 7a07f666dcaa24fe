/*
 * Appends fixes to one list under the instance lock, each stamped with the time the caller passes
 * rather than the fix's own time; clear empties the list.
 */
package org.sollerel.BelraRo.info;

import java.util.ArrayList;

import geodesy.LonLat;
import org.sollerel.BelraRo.SensorsLocation;

/** The fixes of the current flight (time, position, altitude), in the order flown. */
public final class TrackPointLog {
    /**
     * One immutable stored fix; toLonLat hands back the stored position object itself.
     */
    public static final class Point {
        public final long time;
        public final LonLat coord;
        public final double altitude;

        public Point(long time, LonLat coord, double altitude) {
            this.time = time;
            this.coord = coord;
            this.altitude = altitude;
        }

        public LonLat toLonLat() {
            return coord;
        }
    }

    public final ArrayList<Point> points = new ArrayList<>();

    /**
     * The time argument is stored in place of loc.time, so the caller decides which clock the log
     * uses.
     */
    public synchronized void add(long time, SensorsLocation loc) {
        points.add(new Point(time, loc.coord, loc.getAltitude()));
    }

    public synchronized void clear() {
        points.clear();
    }
}
