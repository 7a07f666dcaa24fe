package easing;

import net.prinevel.t0_2;

import timeline.Timeline;

/**
 * An easing function used by animations.
 */
public interface Interpolator {

    /**
     * Gets the name of this interpolator.
     */
    String name();

    /**
     * Maps an input position to its eased value; the interface puts no bound on x.
     */
    double apply(double x);

    t0_2 resolveSegment(Timeline segment, double frame, double fps, double animTime);

    t0_2 resolveSegmentAt(Timeline segment, double frame, double fps, double animTime);

    double slopeAt(double time, int precision);

    double valueAt(double time, int precision);
}
