/*
 * Samples terrain elevation and the airspaces in effect at fixed 100 m steps along a flight path
 * made of bearing-and-length sections. rebuild walks the sections to lay out points, gathers the
 * candidate airspaces once for the bounding box of all points, and then fills samples with one
 * AltitudeSample per point. getValueAt reads samples back by distance along the path, and
 * drainStale is a separate helper that tracks which airspaces were left between two steps.
 */
package geodesy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.airspace.xcgson.DateRange;
import org.sollerel.BelraRo.util.NativeLibrary;

/**
 * Sampled flight profile, containing information about altitude and surrounding airspaces at
 * regular intervals along the glide path.
 */
public abstract class ProfileSampler {
    public final AirspaceRepository airspaceIndex;
    public final int sampleCount;
    public final double rangeMeters;
    public final ArrayList<AltitudeSample<Airspace>> samples;
    public final ArrayList<SegmentInfo> profile;

    public ProfileSampler(double rangeMeters, AirspaceRepository airspaceIndex) {
        this.airspaceIndex = airspaceIndex;
        this.rangeMeters = rangeMeters;
        // One sample per 100 m, truncated: a range of 5050 m gives 50.
        sampleCount = (int)(rangeMeters / 100.0);
        samples = new ArrayList(sampleCount);
        profile = new ArrayList();
    }

    /**
     * Each key present in prevInside but missing from currInside adds an AirspaceHit built from
     * its stored pair and distance and is then removed from prevInside. Keys are gathered first
     * and removed afterwards, because removing entries while iterating the entry set would throw
     * ConcurrentModificationException.
     */
    public static void drainStale(ArrayList exited, HashMap prevInside, HashMap currInside, double distance) {
        ArrayList<String> _stale = new ArrayList<>();
        for (Map.Entry e : (Set<Map.Entry>) prevInside.entrySet()) {
            if(!currInside.containsKey(e.getKey())) {
                var airspace = (Airspace) ((kotlin.Pair) e.getValue()).getFirst();
                double limit = (Double) ((kotlin.Pair) e.getValue()).getSecond();
                exited.add(new AirspaceHit(airspace, limit, distance));
                _stale.add((String) e.getKey());
            }
        }
        for (String key : _stale)
            prevInside.remove(key);
    }

    /**
     * Maps distance to the nearest sample by proportion: with 50 samples over 5000 m, 2500 m
     * selects index 25. Indices past the end are clamped to the last sample, but only from above,
     * so distanceMeters must not be negative.
     */
    public double getValueAt(double distanceMeters) {
        if (samples.size() == 0)
            return 0;
        var sampleIndex =  (int) Math.round(samples.size() * distanceMeters / rangeMeters);
        if (sampleIndex >= samples.size())
            sampleIndex = samples.size() - 1;
        return ((AltitudeSample) samples.get(sampleIndex)).altitude;
    }

    public void rebuild(SensorsLocation position, ArrayList profile) {
        // An empty profile returns early and keeps the samples from the previous call.
        if (profile.size() < 1)
            return;

        samples.clear();
        this.profile.clear();
        this.profile.addAll(profile);
        DateRange dateRange = DateRange.fromLocation(position);
        var origin = position.coord;
        // currPoint is the sample index where the current section started and stepLen the offset
        // into it carried over from the previous section.
        int currPoint = 0;
        double stepLen = 0;
        int pointIndex = 0;
        SegmentInfo section = (SegmentInfo) this.profile.get(0);
        var glidePathCoords = new ArrayList<LonLat>();
        glidePathCoords.add(origin);
        // start of the current profile section; samples are measured from it
        LonLat segmentStart = origin;
        for (int i = 1; i < sampleCount; i++) {
            double samplePos = stepLen + (i - currPoint) * 100.0;
            // When a sample passes the end of a section, the start moves to that section's end and
            // the overshoot carries over: with a 250 m section, sample 3 at 300 m lands 50 m into
            // the next section.
            if (samplePos > section.length) {
                segmentStart = Geodesy.destination(segmentStart, section.bearing, section.length);
                currPoint = i;
                stepLen = samplePos - section.length;
                ++pointIndex;
                // After the last section the path keeps following the last section's bearing.
                if (pointIndex >= this.profile.size())
                    section = (SegmentInfo) this.profile.get(this.profile.size() - 1);
                else
                    section = (SegmentInfo) this.profile.get(pointIndex);
                samplePos = stepLen;
            }
            glidePathCoords.add(Geodesy.destination(segmentStart, section.bearing, samplePos));
        }

        var ggSamples = new ArrayList<PlanarPoint>();
        for (var c : glidePathCoords)
            ggSamples.add(c.toPlanar());
        var visibleBbox = new BoundingBox(origin.toPlanar(), ggSamples);
        var routeAirspaces = new ArrayList<Airspace>();

        // Airspaces are looked up once for the whole path and then filtered by class code and by
        // the date range taken from the position.
        for (var a : (List<Airspace>) this.airspaceIndex.searchBbox(visibleBbox)) {
            if (a.classCode != 4 && a.isValidOn(dateRange)) {
                routeAirspaces.add(a);
            }
        }

        for (int i = 0; i < glidePathCoords.size(); i++) {
            final var geo = (LonLat) glidePathCoords.get(i);
            final var coord = ggSamples.get(i);
            double elevation = NativeLibrary.getElevation(geo);
            // A point without elevation data is counted as altitude 0.
            if (Double.isNaN(elevation))
                elevation = 0;
            final var airspaces = new HashMap<String, Airspace>();
            for (var a : routeAirspaces) {
                if (a.contains(coord.x, coord.y)) {
                    // Airspaces that share an id collapse to one map entry.
                    airspaces.put(a.getId(), a);
                }
            }
            samples.add(new AltitudeSample(elevation, airspaces));
        }
    }
}
