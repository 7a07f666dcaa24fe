package org.sollerel.BelraRo.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Surface;
import android.view.View;

/**
 * The accelerometer calibration's screen (AccelerometerCalibrateActivity): for each of the six
 * directions of the device's axes (0..5 = -X, +X, -Y, +Y, -Z, +Z) the part of its samples taken,
 * drawn at the edge of the screen where that axis points, and the direction of gravity now.
 */
public class CalibrationView extends View {
    private static final String[] NAMES = {"-X", "+X", "-Y", "+Y", "-Z", "+Z"};

    private final int screenRotation;
    private final AccelerometerCalibrateActivity.CalibrationAxis[] axes;
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x, y, z;

    public CalibrationView(Context context, int screenRotation, AccelerometerCalibrateActivity.CalibrationAxis[] axes) {
        super(context);
        this.screenRotation = screenRotation;
        this.axes = axes;
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(3);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        setBackgroundColor(Color.BLACK);
    }

    /** The acceleration now, in the device's axes (m/s²). */
    public void update(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each axis box is 0.8 * size wide, and size is a fifth of the shorter side.
        float w = getWidth(), h = getHeight(), size = Math.min(w, h) / 5;
        text.setTextSize(size / 3);
        // the device's X and Y axes on the screen as it is turned: X right and Y up at ROTATION_0
        int turns = screenRotation == Surface.ROTATION_90 ? 1 : screenRotation == Surface.ROTATION_180 ? 2
                : screenRotation == Surface.ROTATION_270 ? 3 : 0;
        float[][] edges = {{0, 0.5f}, {1, 0.5f}, {0.5f, 1}, {0.5f, 0}};  // screen left, right, bottom, top
        // After one quarter turn (ROTATION_90), -X is at the bottom, +X at the top, -Y on the
        // right and +Y on the left.
        int[] turned = {0, 1, 2, 3};
        for (int i = 0; i < turns; i++)  // each quarter turn: left to bottom, right to top, bottom to right, top to left
            for (int e = 0; e < 4; e++) turned[e] = new int[]{2, 3, 1, 0}[turned[e]];
        for (int axis = 0; axis < 6; axis++) {
            float cx, cy;
            if (axis < 4) {
                float[] edge = edges[turned[axis]];
                // The centre stays size/2 inside the edge: edge 0 gives size/2 and edge 1 gives w
                // - size/2, so the box always fits on screen.
                cx = size / 2 + edge[0] * (w - size);
                cy = size / 2 + edge[1] * (h - size);
            } else {
                // Z points out of the screen, so -Z and +Z sit left and right of the centre, 0.75
                // * size apart from it.
                cx = w / 2 + (axis == 4 ? -size : size) * 0.75f;
                cy = h / 2;
            }
            drawAxis(canvas, axes[axis], NAMES[axis], cx, cy, size);
        }
        // gravity now, as a dot from the centre (the accelerometer reads it upwards; one g a quarter of the screen)
        float scale = Math.min(w, h) / 4 / 9.81f;
        float sx = x, sy = y;
        // Each quarter turn maps (x, y) to (-y, x), the same turns applied to the edges above.
        for (int i = 0; i < turns; i++) {
            float t = sx;
            sx = -sy;
            sy = t;
        }
        fill.setColor(Color.YELLOW);
        // Both components are flipped against the upward reading (screen y grows downwards), so
        // the dot points the way gravity pulls.
        canvas.drawCircle(w / 2 - sx * scale, h / 2 + sy * scale, size / 8, fill);
        canvas.drawText(String.format("%.2f %.2f %.2f", x, y, z), w / 2, h / 2 + size * 1.2f, text);
    }

    private void drawAxis(Canvas canvas, AccelerometerCalibrateActivity.CalibrationAxis axis, String name, float cx, float cy, float size) {
        RectF box = new RectF(cx - size * 0.4f, cy - size * 0.4f, cx + size * 0.4f, cy + size * 0.4f);
        fill.setColor(axis.isFull() ? Color.GREEN : Color.rgb(0, 90, 160));
        // The box fills upwards from its bottom in proportion to getProgress(): 0.5 fills the
        // lower half.
        canvas.drawRect(box.left, box.bottom - box.height() * axis.getProgress(), box.right, box.bottom, fill);
        canvas.drawRect(box, frame);
        // Lowering the baseline by a third of the text size roughly centres the label vertically.
        canvas.drawText(name, cx, cy + text.getTextSize() / 3, text);
    }
}
