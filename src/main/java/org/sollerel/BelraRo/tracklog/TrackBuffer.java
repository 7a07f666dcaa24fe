/*
 * Collects track points as lon/lat pairs in a growable array and owns the single FlightOptimizer
 * that analyses them. Each addPoint starts a new worker thread unless one is marked running. reset
 * empties the buffer and sets dirty, so the next run it starts clears the old results first.
 * FlightOptimizer takes this object's lock to read its snapshot of the points.
 */
package org.sollerel.BelraRo.tracklog;

import geodesy.LonLat;
import org.sollerel.BelraRo.util.Logger;

public final class TrackBuffer {
    public long lastTime;
    public int size;
    public boolean running;
    public double points[] = new double[20];
    public final FlightOptimizer worker = new FlightOptimizer(this);
    public boolean dirty;

    public TrackBuffer() {
        this.worker.resetResult();
        this.dirty = false;
    }

    public final synchronized void addPoint(LonLat p) {
        // When the array is full its capacity doubles, and if that fails the point is dropped.
        if (2 * size == points.length) if (! growBuffer()) return;

        points[2 * size] = p.lon;
        points[2 * size + 1] = p.lat;
        ++size;

        if (!running) {
            running = true;
            if (dirty) {
                worker.resetResult();
                dirty = false;
            }
            new Thread(worker).start();
        }
    }

    public final synchronized boolean growBuffer() {
        try {
            double[] old = points;
            double[] grown = new double[old.length * 2];
            System.arraycopy(old, 0, grown, 0, old.length);
            points = grown;
            return true;
        } catch (OutOfMemoryError e) {
            Logger.logErrorException(e);
            return false;
        }
    }

    public final synchronized void reset() {
        lastTime = -1L;
        size = 0;
        dirty = true;
    }
}
