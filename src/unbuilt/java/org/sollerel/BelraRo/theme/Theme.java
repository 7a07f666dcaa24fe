package org.sollerel.BelraRo.theme;

import app.widget.draw.GaugeRenderer;

/**
 * A display theme: the colours and drawing primitives the widgets are drawn with.
 * The settings pick one by its class name in this package (see AppConfig.ensureTheme).
 */
public abstract class Theme extends GaugeRenderer {

    /** Sizes the theme's paints for a page of the given size and display density. */
    public final void configure(int width, float dpi, int height) {
        updateSize(width, dpi, height);
    }
}
