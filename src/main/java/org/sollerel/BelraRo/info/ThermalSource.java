package org.sollerel.BelraRo.info;

import java.util.ArrayList;

import geodesy.Geodesy;
import geodesy.PlanarPoint;
import org.sollerel.BelraRo.SensorsLocation;

/**
 * The thermal assistant: keeps the recent fixes with their climb rate, finds the thermals
 * (climbs of at least MIN_GAIN meters) and shows both drifted with the wind.
 */
public final class ThermalSource {
    public static final long MAX_AGE_MS = 20 * 60 * 1000L;
    public static final int MAX_THERMALS = 10;
    public static final double MIN_CLIMB = 0.2;
    public static final double MIN_GAIN = 50.0;
    public static final long CLIMB_GAP_MS = 30 * 1000L;

    /** Recent fixes; speed holds the climb rate (m/s). */
    public final ArrayList<GpsFix> fixes = new ArrayList<>();
    /** Thermals found, newest last: position of the best climb, top altitude, average climb. */
    public final ArrayList<GpsFix> thermals = new ArrayList<>();
    /** Average climb rate of the current thermal, 0 outside one. */
    public double climb;
    /** Altitude gained in the current thermal. */
    public double gain;
    public PressureInfo wind;

    private GpsFix thermalStart;
    private GpsFix thermalBest;
    private long lastClimbTime;

    public synchronized void updateWind(SensorsLocation loc, PressureInfo wind) {
        this.wind = wind;
    }

    public synchronized void update(SensorsLocation loc, double vario) {
        double altitude = loc.getAltitude();
        GpsFix fix = new GpsFix(loc.time, loc.geoZone, altitude, vario);
        fixes.add(fix);
        // Fixes older than 20 minutes are dropped from the front.
        while (!fixes.isEmpty() && fixes.get(0).time < loc.time - MAX_AGE_MS) {
            fixes.remove(0);
        }

        // A vario of at least 0.2 m/s counts as climbing.
        if (vario >= MIN_CLIMB) {
            if (thermalStart == null) {
                thermalStart = fix;
                thermalBest = fix;
            } else if (thermalBest == null || vario > thermalBest.speed) {
                thermalBest = fix;
            }
            lastClimbTime = loc.time;
            // gain never shrinks within a thermal: it is the highest altitude above the start, not
            // the current one.
            gain = Math.max(gain, altitude - thermalStart.altitude);
            long dt = loc.time - thermalStart.time;
            // Average since the start: 1000 m to 1150 m in 100 s gives 1.5 m/s. With dt 0 the
            // vario itself is used.
            climb = dt > 0 ? (altitude - thermalStart.altitude) * 1000.0 / dt : vario;
        } else if (thermalStart != null && loc.time - lastClimbTime > CLIMB_GAP_MS) {
            endThermal(altitude);
        }
    }

    private void endThermal(double altitude) {
        // Thermals with less than 50 m of gain are discarded.
        if (gain >= MIN_GAIN && thermalBest != null) {
            // Stored with the best fix's time and position, the top altitude, and the average
            // climb as speed.
            thermals.add(new GpsFix(thermalBest.time, thermalBest.position, thermalStart.altitude + gain, climb));
            while (thermals.size() > MAX_THERMALS) {
                thermals.remove(0);
            }
        }
        thermalStart = null;
        thermalBest = null;
        climb = 0.0;
        gain = 0.0;
    }

    /** The fixes of the last intervalSeconds, moved with the wind when the algorithm drifts them. */
    public synchronized ArrayList<GpsFix> getPoints(long now, int intervalSeconds, WindAlgorithm algorithm) {
        ArrayList<GpsFix> result = new ArrayList<>();
        // Multiplied as long, so a large interval cannot overflow int.
        long from = now - intervalSeconds * 1000L;
        for (GpsFix f : fixes) {
            if (f.time >= from && f.time <= now) {
                result.add(new GpsFix(f.time, drift(f.position, now - f.time, algorithm), f.altitude, f.speed));
            }
        }
        return result;
    }

    /** The thermals found, newest first, moved with the wind when the algorithm drifts them. */
    public synchronized ArrayList<PositionSample> getClimbs(long now, WindAlgorithm algorithm) {
        ArrayList<PositionSample> result = new ArrayList<>();
        for (int i = thermals.size() - 1; i >= 0; i--) {
            GpsFix t = thermals.get(i);
            result.add(new PositionSample(drift(t.position, now - t.time, algorithm), t.altitude));
        }
        return result;
    }

    // The wind carries the rising air downwind: move the point as far as the wind went since.
    private PlanarPoint drift(PlanarPoint p, long ageMs, WindAlgorithm algorithm) {
        PressureInfo w = this.wind;
        // !(speed > 0) also rejects a NaN speed. Only ALGO_PARTICLE_DRIFT moves points.
        if (algorithm != WindAlgorithm.ALGO_PARTICLE_DRIFT || w == null || !(w.speed > 0.0) || ageMs <= 0) {
            return p;
        }
        // For example 5 m/s over 60 s gives 300 m.
        double meters = w.speed * ageMs / 1000.0;
        double lat = Geodesy.mercatorYToLat(p.y);
        // Meters are turned into longitude degrees at the point's latitude, and that scale is used
        // on both axes.
        double units = Geodesy.metersToLonDegrees(lat, meters);
        // direction is where the wind comes from; it blows towards direction + 180
        double to = Math.toRadians(w.direction + 180.0);
        // For example wind from 270 blows towards 90: sin is 1 and cos is about 0, so the point
        // moves along x only.
        return new PlanarPoint(p.x + Math.sin(to) * units, p.y - Math.cos(to) * units);
    }

    public synchronized void clear() {
        fixes.clear();
        thermals.clear();
        thermalStart = null;
        thermalBest = null;
        climb = 0.0;
        gain = 0.0;
    }
}
