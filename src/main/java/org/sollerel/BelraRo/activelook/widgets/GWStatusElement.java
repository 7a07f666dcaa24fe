/*
 * Base for status line elements: measure returns a width, or null, and draw fills a layout.
 */
package org.sollerel.BelraRo.activelook.widgets;

import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.Layout;

public abstract class GWStatusElement {
    public abstract Integer measure(Canvas2 canvas, int width);

    public abstract void draw(Layout layout);

}
