package org.sollerel.BelraRo.widget.w;

/** How the airspace proximity widget splits its area between airspaces: by its shape, side by side, or one above the other. */
public enum SplitDirectionOptions {
    AUTO,
    HORIZONTAL,
    VERTICAL,
}
