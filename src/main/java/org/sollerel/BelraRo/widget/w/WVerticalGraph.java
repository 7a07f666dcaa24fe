/*
 * Plots recent variometer samples as a dot graph, shown with a double-headed scale arrow and a
 * label giving the vertical span. createDefaultSettings builds the interval, step, dot-size and
 * colour settings that the other methods read, so it has to run before updateLayout, setStyle or
 * onDraw. updateLayout works out the dot size, the insets and the arrow path from the view size.
 * onDraw holds the history lock while it reads the shared sample list and draws the dots. The
 * arrow and the label are drawn after the lock is released.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;
import app.widget.settings.DotSizeSetting;
import app.widget.settings.ColorSetting;
import app.widget.settings.TimeIntervalSetting;
import app.widget.settings.VerticalStepSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.SensorSample;
import org.sollerel.BelraRo.widget.BaseWidget;

public class WVerticalGraph extends BaseWidget {

    public static final int DEFAULT_VALUE = 0;

    public final DecimalFormat labelFormat = new DecimalFormat("#");
    public final Rect labelBounds = new Rect();

    public final Paint dotPaint = new Paint();
    public final Paint labelPaint = new Paint();
    public final Paint labelBgPaint = new Paint();
    public final Paint axisPaint = new Paint();

    public Path arrowPath;
    public TimeIntervalSetting intervalSetting;
    public VerticalStepSetting scaleSetting;
    public DotSizeSetting rangeSetting;
    public ColorSetting dotColorSetting;

    public int graphWidth;
    public int graphHeight;
    public int leftX;
    public int rightX;
    public int edgeInset;
    public int centerY;
    public float dotRadius;
    public float minDotGap;

    public WVerticalGraph(Context context) {
        super(context, 10, 5);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);

        labelBgPaint.setStyle(Paint.Style.FILL);

        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void updateLayout() {
        labelPaint.setTextSize(getHeight() / 6.0f);
        // The dot size setting is read in tenths. For example, a value of 40 gives a radius of
        // 40/10*oneDp/2, which is 2 dp.
        dotRadius = rangeSetting.value / 10.0f * AppConfig.display.oneDp / 2.0f;
        minDotGap = dotRadius / 2.0f;

        // The plot area is inset on every side by the rounded dot radius, so dots at the extremes
        // are not clipped.
        int arrowOffset = Math.round(dotRadius);
        leftX = arrowOffset;
        rightX = getWidth() - arrowOffset;
        edgeInset = arrowOffset;

        int bottomY = getHeight() - edgeInset;
        graphWidth = rightX - leftX;
        graphHeight = bottomY - edgeInset;
        centerY = (edgeInset + bottomY) / 2;

        // The path is a vertical line with a V-shaped head at each end. Its width and the size of
        // each head are both a fortieth of the graph width.
        final float arrowX = getArrowWidth();
        final float arrowY = edgeInset;
        final float arrowHeadWidth = getArrowWidth();
        final float arrowLength = graphHeight;
        Path path = new Path();
        path.moveTo(arrowX, arrowY + arrowHeadWidth);
        path.lineTo(arrowX + (arrowHeadWidth / 2f), arrowY);
        path.lineTo(arrowX + arrowHeadWidth, arrowY + arrowHeadWidth);
        path.moveTo(arrowX + (arrowHeadWidth / 2f), arrowY);
        path.lineTo(arrowX + (arrowHeadWidth / 2f), arrowY + arrowLength);
        path.moveTo(arrowX, arrowY + arrowLength - arrowHeadWidth);
        path.lineTo(arrowX + (arrowHeadWidth / 2f), arrowY + arrowLength);
        path.lineTo(arrowX + arrowHeadWidth, arrowY + arrowLength - arrowHeadWidth);
        arrowPath = path;

        axisPaint.setStrokeWidth(graphWidth / 150f);
    }

    @Override
    public final void setStyle(GaugeRenderer st) {
        style = st;

        dotPaint.setColor(dotColorSetting.getColor());
        labelPaint.setColor(st.getColorForRole(ColorKind.SIMPLE));
        labelBgPaint.setColor(new int[] { st.colorPrimary }[0]);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList dl = createSettings(true);

        intervalSetting = new TimeIntervalSetting(R.string.widgetSettingsShownInterval, 60 * 1000, "interval", TimeIntervalSetting.LONG_INTERVALS_MS);
        intervalSetting.listener = new VerticalGraphLayoutListener(this, 0);
        dl.add(intervalSetting);

        scaleSetting = new VerticalStepSetting();
        dl.add(scaleSetting);

        rangeSetting = new DotSizeSetting();
        rangeSetting.listener = new VerticalGraphLayoutListener(this, 1);
        dl.add(rangeSetting);

        dotColorSetting = new ColorSetting(R.string.widgetSettingsDotColor, Color.rgb(128, 128, 255), "dot_color", false);
        dl.add(dotColorSetting);
        return dl;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long currentTime;
        float maxValue, minValue;
        float graphHeightValue;

        super.onDraw(canvas);

        SensorsLocation location = info.getLocation();
        // The time reference is the location fix time, then GPS time, and finally the system clock
        // if that is 0. Subtracting the interval then gives the left edge of the window.
        currentTime = (location != null ? location.time : info.getGpsTime());
        if (currentTime == 0)
            currentTime = System.currentTimeMillis();

        currentTime -= intervalSetting.value;
        // The sample list is shared, so both the scan and the plotting happen while the history
        // lock is held.
        synchronized (info.vario.history.lock) {
            LinkedList<SensorSample> sampleBuffer = (LinkedList<SensorSample>) info.vario.history.samples;
            if (!sampleBuffer.isEmpty()) {
                int firstVisibleIndex = -1;
                minValue = Float.MAX_VALUE;
                maxValue = -Float.MAX_VALUE;
                // Every sample at or after the window start adds to the min/max, and the first
                // such index is kept as the place where plotting starts.
                for (int i = 0; i < sampleBuffer.size(); i++) {
                    SensorSample us = (SensorSample) sampleBuffer.get(i);
                    if (us.time >= currentTime) {
                        if (firstVisibleIndex == -1) {
                            firstVisibleIndex = i;
                        }
                        if (us.value < minValue) {
                            minValue = us.value;
                        }
                        if (us.value > maxValue) {
                            maxValue = us.value;
                        }
                    }
                }
                // If the buffer is empty or has no sample inside the window, the method returns
                // before the arrow and the label are drawn.
                if (firstVisibleIndex == -1) {
                    return;
                }
                int lastDotX = Integer.MIN_VALUE;
                int lastDotY = Integer.MIN_VALUE;
                // The span is rounded up to a multiple of the step. For example, min 1.2, max 3.9
                // and step 1 give ceil(2.7)*1=3. A span of zero becomes one step.
                graphHeightValue = (float) Math.ceil((maxValue - minValue) / scaleSetting.value) * scaleSetting.value;
                if (graphHeightValue == 0) {
                    graphHeightValue = scaleSetting.value;
                }
                // The x scale is in pixels per millisecond. For example, a 600 px graph over 60000
                // ms gives 0.01 px/ms.
                double xScale = ((double) graphWidth) / intervalSetting.value;
                double yScale = graphHeightValue == 0 ? 0 : ((double) graphHeight) / ((double) graphHeightValue);
                float center = (maxValue + minValue) / 2f;
                ListIterator<SensorSample> it = sampleBuffer.listIterator(firstVisibleIndex);
                while (it.hasNext()) {
                    SensorSample us = (SensorSample) it.next();
                    int x = (int) (leftX + (xScale * (us.time - currentTime)));
                    // Values are centred on the middle of min and max, so the data always sits
                    // around centerY.
                    int y = (int) (centerY - (yScale * (us.value - center)));
                    // A dot is skipped when it lies within minDotGap of the last drawn dot on both
                    // axes, which thins out dense runs.
                    if (Math.abs(x - lastDotX) >= minDotGap || Math.abs(y - lastDotY) >= minDotGap) {
                        canvas.drawCircle(x, y, dotRadius, dotPaint);
                        lastDotX = x;
                        lastDotY = y;
                    }
                }
            } else {
                return;
            }
        }
        canvas.drawPath(arrowPath, axisPaint);
        // The span is formatted with pattern "#", so it is rounded to a whole number.
        String label = this.labelFormat.format(graphHeightValue);
        this.labelPaint.getTextBounds(label, 0, label.length(), this.labelBounds);
        int x = getArrowWidth() * 2;
        int y = centerY;
        this.labelBounds.left = x;
        this.labelBounds.right = x + Math.round(this.labelPaint.measureText(label));
        // getTextBounds gives a rect relative to the baseline. Adding y moves it to the label
        // position, and the 5 px pads it above and below.
        this.labelBounds.top += y - 5;
        this.labelBounds.bottom += y + 5;
        canvas.drawRect(this.labelBounds, this.labelBgPaint);
        canvas.drawText(label, (float) x, (float) y, this.labelPaint);
    }

    @Override
    public final void onLoaded() {
        // The shared history duration is only ever raised here, so it is at least as long as the
        // interval this graph shows.
        if (info.vario.history.duration < intervalSetting.value)
            info.vario.history.duration = intervalSetting.value;
    }

    private int getArrowWidth() {
        return graphWidth / 40;
    }
}
