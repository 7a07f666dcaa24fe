package org.sollerel.BelraRo.widget.w;

import android.graphics.Canvas;

import app.widget.draw.GaugeRenderer;

/**
 * Base class for label renderers.
 * <p>
 * Handles the highlight background drawing and text padding; subclasses implement the text drawing.
 */
public abstract class AbstractLabelRenderer {
    public boolean highlighted;
    public float weight;

    /**
     * Draw this label within the given rectangle, including highlight rectangle drawing functionality.
     */
    public final void drawItem(
            Canvas canvas,
            GaugeRenderer style,
            float density,
            float left,
            float right,
            int height
    ) {
        // Horizontal inset in dp, scaled by density below: 12 when highlighted, 5 otherwise. At
        // density 2 a highlighted label loses 24 px on each side.
        int padding;
        if (this.highlighted) {
            // This overwrites the colour of the style's shared solidPaint, so later users of that
            // paint see it unless they set their own.
            style.solidPaint.setColor(0xffffaa33);
            canvas.drawRect(left, 0, right, height,
                    style.solidPaint);
            padding = 12;
        } else {
            padding = 5;
        }
        left += padding * density;
        right -= padding * density;

        // The content gets a fixed 2 px inset at top and bottom. The shrunk left and right edges
        // are truncated to whole pixels.
        drawContent(canvas, style, density, (int) left, 2, (int) right, height - 2);
    }

    /**
     * Calculate the width needed to display the actual content of this label.
     *
     * @param height Height available for this text.
     * @return Width required
     */
    public abstract float measureWidth(int height, int descHeight);

    /**
     * Draw the content of this label, disregarding highlighting
     *
     * @param left   left position of the text
     * @param top    top position of the text
     * @param right  right border of this gauge item
     * @param bottom bottom position of the gauge item
     */
    public abstract void drawContent(
            Canvas canvas,
            GaugeRenderer style,
            float density,
            int left,
            int top,
            int right,
            int bottom
    );
}
