package org.sollerel.BelraRo.info;

import java.util.List;

/**
 * The airspaces around the current fix, sorted into five lists: those surrounding it, the
 * others (vertically apart), those horizontally near, the warnings (most severe first) and
 * those the glider is inside of.
 */
public final class AirspaceResult {
    /**
     * The lists are stored as given, without copying. One item can be in several of them, for
     * example a surrounding airspace that is also a warning.
     */
    public final List<AirspaceHeightWarning> surrounding;
    public final List<AirspaceHeightWarning> others;
    public final List<AirspaceHeightWarning> nearby;
    public final List<AirspaceHeightWarning> warnings;
    public final List<AirspaceHeightWarning> inside;

    public AirspaceResult(List<AirspaceHeightWarning> surrounding, List<AirspaceHeightWarning> others,
            List<AirspaceHeightWarning> nearby, List<AirspaceHeightWarning> warnings, List<AirspaceHeightWarning> inside) {
        this.surrounding = surrounding;
        this.others = others;
        this.nearby = nearby;
        this.warnings = warnings;
        this.inside = inside;
    }
}
