package geodesy;

/** One straight section of a planned glide path: its label, length in meters and bearing in degrees. */
public final class SegmentInfo {
    public final String name;
    public final double length;
    public final double bearing;

    /**
     * Nothing is checked or normalised: length is taken as meters and bearing as degrees, as
     * given.
     */
    public SegmentInfo(String name, double length, double bearing) {
        this.name = name;
        this.length = length;
        this.bearing = bearing;
    }

    /** The length of this section in meters (Kotlin callers read it as `distance`). */
    public double getDistance() {
        return length;
    }

    @Override
    public String toString() {
        return "SegmentInfo(name=" + name + ", length=" + length + ", bearing=" + bearing + ")";
    }
}
