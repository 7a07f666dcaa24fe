package org.sollerel.BelraRo.widget.w;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.widget.draw.GaugeRenderer;

/**
 * A {@link org.sollerel.BelraRo.widget.w.AbstractLabelRenderer} that draws just some text,
 * optionally struck through with a red line.
 */
public class TextLabelRenderer extends AbstractLabelRenderer {
    public final WStatusLine statusLine;
    public String text;
    /**
     * When set, a red line is drawn through the vertical middle of the text, not under it.
     */
    public boolean underlined;

    public TextLabelRenderer(WStatusLine owner) {
        statusLine = owner;
    }

    /**
     * Calculate the width needed to display the actual content of this label.
     *
     * @return Width required
     */
    @Override
    public final float measureWidth (int height, int desc){
        // The desc argument is used as the text size without density scaling, and height is
        // ignored. This call changes the shared textPaint's size.
        statusLine.textPaint.setTextSize(desc);
        return statusLine.textPaint.measureText(text);
    }

    @Override
    public void drawContent(
            Canvas canvas,
            GaugeRenderer renderer,
            float density,
            int left,
            int top,
            int right,
            int bottom
    ) {
        var paint = statusLine.textPaint;
        paint.setTextSize((bottom - top) * density);
        var fontMetrics = statusLine.fontMetrics;
        paint.getFontMetrics(fontMetrics);
        // This baseline centres the font's ascent-to-descent box; ascent is negative, so
        // subtracting it moves down. With top 2, height 20, ascent -15 and descent 5, it gives 2 +
        // 0 + 15 = 17.
        float textBottom = top + ((bottom - top) - (fontMetrics.descent - fontMetrics.ascent)) / 2f - fontMetrics.ascent;
        canvas.drawText(
                this.text,
                (float) left,
                textBottom,
                paint
        );

        if (this.underlined) {
            // vertical middle of the text
            float ul = (fontMetrics.ascent + fontMetrics.descent) / 2f + textBottom;
            Paint stroke = renderer.outlinePaint;
            // This changes the colour and width of the renderer's shared outlinePaint.
            stroke.setColor(0xffff0000);
            stroke.setStrokeWidth(renderer.strokeUnit * 0.3f);
            canvas.drawLine((float) left, ul, (float) right, ul, stroke);
        }
    }
}
