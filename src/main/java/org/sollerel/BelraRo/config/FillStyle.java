package org.sollerel.BelraRo.config;

/** How airspaces are filled on the map: not at all, filled (only a border when zoomed in), or filled. */
public enum FillStyle {
    /**
     * Declaration order gives the ordinals, and an EnumSpinner lists constants in that order.
     */
    NONE,
    BORDER,
    FILL
}
