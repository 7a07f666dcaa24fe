package org.sollerel.BelraRo.widget.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import geodesy.ChartView;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.util.TextStyle;

/**
 * The label layer of one map frame: draws texts (outlined as their {@link TextStyle} says) next to
 * the points they belong to, at the first of four places around the point where they do not cover a
 * label placed before in the same frame; a label that fits nowhere is left out.
 */
public final class DrawState {
    /**
     * While this is null, drawTextBlock draws nothing and returns false.
     */
    public Canvas canvas;
    /**
     * Rectangles of the labels placed in this frame, tested by isFree; emptied only by reset.
     */
    private final ArrayList<RectF> placed = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics metrics = new Paint.FontMetrics();
    private final RectF candidate = new RectF();

    public DrawState() {
        // The outline paint strokes the glyphs; drawText puts it under the fill.
        outline.setStyle(Paint.Style.STROKE);
    }

    public DrawState(Canvas canvas) {
        this();
        this.canvas = canvas;
    }

    /** Starts a new frame on the canvas: no label is placed yet. */
    public void reset(Canvas canvas) {
        this.canvas = canvas;
        placed.clear();
    }

    /** A message in the middle of the view (line 0 in the middle, further lines below), always drawn. */
    public void drawMessage(int width, int height, int line, String[] lines, TextStyle style) {
        apply(style);
        float lineHeight = metrics.descent - metrics.ascent;
        float y = height / 2f + line * lineHeight * lines.length;
        for (String text : lines) {
            float x = (width - paint.measureText(text)) / 2f;
            // y is the top of the line; ascent is negative, so subtracting it gives the baseline.
            drawText(text, x, y - metrics.ascent, style);
            y += lineHeight;
        }
    }

    /** Lines in one style beside a point (radius: the size of the point's marker). */
    public boolean drawLabel(int x, int y, int radius, String[] lines, TextStyle style) {
        return drawTextBlock(x, y, radius, -1, lines, null, new TextStyle[]{style}, null, true);
    }

    /** Lines beside a map point; a marker of the given paint's stroke is assumed around it. */
    public boolean drawLabel(PlanarPoint point, ChartView projection, String[] lines, TextStyle style, Paint markerPaint) {
        // The radius is the marker's stroke width rounded up; with no paint it is 0, which leaves
        // the 2 px gap.
        int radius = markerPaint == null ? 0 : (int) Math.ceil(markerPaint.getStrokeWidth());
        return drawLabel((int) projection.projectX(point), (int) projection.projectY(point), radius, lines, style);
    }

    /** Lines beside a map point. */
    public boolean drawLabelAt(PlanarPoint point, ChartView projection, String[] lines, TextStyle style, Paint markerPaint) {
        return drawLabel(point, projection, lines, style, markerPaint);
    }

    /** As {@link #drawTextBlock}. */
    public boolean drawLabels(int x, int y, int radius, int maxLines, String[] lines, int[] colors, TextStyle[] styles, Paint background, boolean avoidOthers) {
        return drawTextBlock(x, y, radius, maxLines, lines, colors, styles, background, avoidOthers);
    }

    /**
     * A block of lines beside the point (x, y): line i in styles[i] (the last style for further lines)
     * and, when colors is given, in colors[i]; at most maxLines lines (-1: all); on the background
     * paint when given. With avoidOthers the block goes where it covers no label placed before, or
     * is left out; returns whether it was drawn.
     */
    public boolean drawTextBlock(int x, int y, int radius, int maxLines, String[] lines, int[] colors, TextStyle[] styles, Paint background, boolean avoidOthers) {
        if (canvas == null || lines.length == 0) {
            return false;
        }
        // A maxLines of 0 leaves n at 0, so a zero-size block is still placed and true is
        // returned.
        int n = maxLines < 0 ? lines.length : Math.min(maxLines, lines.length);
        float width = 0;
        float height = 0;
        for (int i = 0; i < n; i++) {
            // Metrics are taken per line, so lines in different styles add their own heights.
            apply(styleOf(styles, i));
            width = Math.max(width, paint.measureText(lines[i]));
            height += metrics.descent - metrics.ascent;
        }
        // For example, x 100, y 50, block 40 by 20, radius 3 gives gap 5. The candidate tops are
        // then (105,40) right, (55,40) left, (80,25) above and (80,55) below.
        float gap = radius + 2;
        // right, left, above, below the point
        float[][] corners = {
                {x + gap, y - height / 2},
                {x - gap - width, y - height / 2},
                {x - width / 2, y - gap - height},
                {x - width / 2, y + gap}
        };
        boolean found = false;
        for (float[] c : corners) {
            candidate.set(c[0], c[1], c[0] + width, c[1] + height);
            // Without avoidOthers the right-hand place is always taken, but it is still recorded
            // for later labels.
            if (!avoidOthers || isFree(candidate)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        placed.add(new RectF(candidate));
        if (background != null) {
            canvas.drawRect(candidate, background);
        }
        float top = candidate.top;
        for (int i = 0; i < n; i++) {
            TextStyle style = styleOf(styles, i);
            apply(style);
            // Lines beyond the end of colors keep the colour of their style.
            if (colors != null && i < colors.length) {
                paint.setColor(colors[i]);
            }
            drawText(lines[i], candidate.left, top - metrics.ascent, style);
            top += metrics.descent - metrics.ascent;
        }
        return true;
    }

    private boolean isFree(RectF r) {
        for (RectF p : placed) {
            // RectF.intersects uses strict comparisons, so labels that only touch at an edge may
            // both be placed.
            if (RectF.intersects(p, r)) {
                return false;
            }
        }
        return true;
    }

    private static TextStyle styleOf(TextStyle[] styles, int i) {
        // styles must hold at least one style; the last one serves every further line.
        return styles[Math.min(i, styles.length - 1)];
    }

    private void apply(TextStyle style) {
        style.applyTo(paint);
        paint.getFontMetrics(metrics);
    }

    private void drawText(String text, float x, float y, TextStyle style) {
        if (style.hasOutline) {
            // an outlined style keeps its outline colour in outlineWidth (see TextStyle.setOutlinedStyle)
            style.applyTo(outline);
            outline.setColor(style.outlineWidth);
            // The stroke is a sixth of the text size, e.g. 3 px at 18 px. It is drawn before the
            // fill, so the fill covers its inner half.
            outline.setStrokeWidth(style.textSize / 6f);
            canvas.drawText(text, x, y, outline);
        }
        canvas.drawText(text, x, y, paint);
    }
}
