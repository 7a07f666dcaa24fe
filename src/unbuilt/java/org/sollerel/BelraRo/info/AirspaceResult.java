package org.sollerel.BelraRo.info;

import java.util.List;

/**
 * The airspaces around the current fix, sorted into five lists: those surrounding it, the
 * others (vertically apart), those horizontally near, the warnings (most severe first) and
 * those the glider is inside of.
 */
public final class AirspaceResult {
    public final List surrounding;
    public final List others;
    public final List nearby;
    public final List warnings;
    public final List inside;

    public AirspaceResult(List surrounding, List others, List nearby, List warnings, List inside) {
        this.surrounding = surrounding;
        this.others = others;
        this.nearby = nearby;
        this.warnings = warnings;
        this.inside = inside;
    }
}
