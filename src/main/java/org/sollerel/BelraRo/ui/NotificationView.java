package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import org.sollerel.BelraRo.DeviceWorker;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;
import app.widget.draw.TextFitState;

/**
 * Starts hidden (GONE) and paints only once a text has been set.
 */
public final class NotificationView extends View {
    public final String[] textHolder = new String[1];
    public GaugeRenderer renderer;
    public Paint paint;   // Fills the background of the view
    public final TextFitState renderState = new TextFitState();
    public long lastUpdate;
    public int lastState = 0;

    public NotificationView(Context context, GaugeRenderer renderer) {
        super(context);
        this.renderer = renderer;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.colorAccent);
        lastUpdate = 0;
        this.setVisibility(View.GONE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textHolder[0] != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            renderState.reset();
            // The fit state is reset on each draw, so text fitting starts fresh every frame.
            renderer.drawTextLines(canvas, 0, 0, getWidth(), getHeight(), renderState, 0, ColorKind.NOTIFICATION, textHolder);
        }
    }

    /** How long a notification stays on the screen (milliseconds). */
    public static final long SHOW_TIME = 5000;

    /** Shows the text over the flight screen for {@link #SHOW_TIME}; a newer text replaces it and stays its own time. */
    public final void show(String text) {
        textHolder[0] = text;
        // the banner may hide from this time on (DeviceWorker kind 7)
        lastUpdate = SystemClock.uptimeMillis() + SHOW_TIME;
        // Changes on every call, even when the text is the same.
        lastState++;
        setVisibility(View.VISIBLE);
        invalidate();
        // Each call posts its own delayed task. Tasks from earlier calls stay queued.
        postDelayed(new DeviceWorker(7, this), SHOW_TIME);
    }
}
