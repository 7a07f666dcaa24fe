package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;
import app.widget.draw.TextFitState;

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
        paint.setColor(renderer.getAccentColor());
        lastUpdate = 0;
        this.setVisibility(View.GONE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textHolder[0] != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            renderState.prepare();
            renderer.drawTextLines(canvas, 0, 0, getWidth(), getHeight(), renderState, 0, ColorKind.NOTIFICATION, textHolder);
        }
    }

}
