package org.sollerel.BelraRo.widget.w;

import android.graphics.Canvas;

import app.widget.draw.GaugeRenderer;

/**
 * The live-tracking item of the status line: a text in the colour of the live state that,
 * with blink on, shows only every other second.
 */
public final class LiveStatusItem extends TextLabelRenderer {
    public int color;
    public boolean blink;

    public LiveStatusItem(WStatusLine owner) {
        super(owner);
    }

    @Override
    public void drawContent(Canvas canvas, GaugeRenderer renderer, float density, int left, int top, int right, int bottom) {
        // Odd seconds of the wall clock are hidden, so every blinking item blinks in step.
        if (blink && System.currentTimeMillis() / 1000 % 2 == 1) {
            return;
        }
        // The status line's text paint is shared with its other items, so its colour is put back
        // after drawing.
        int previous = statusLine.textPaint.getColor();
        statusLine.textPaint.setColor(color);
        super.drawContent(canvas, renderer, density, left, top, right, bottom);
        statusLine.textPaint.setColor(previous);
    }
}
