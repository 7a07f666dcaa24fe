/*
 * Draws parts of gauge widgets: heading pointers, a compass dial, wind arrows, text fitted into
 * boxes, and colors worked out from values and themes. updateSize must run first with the view
 * width, horizontal dpi and height. It sets strokeUnit and diameter, which scale every shape, and
 * sizes the label paints from AppConfig settings. Text drawing goes from drawTextLines or
 * drawFittedTextDefault into drawFittedText, which asks fitTextSize for a size learned in a
 * caller-supplied TextFitState and draws each line through drawTextLine, with colors from
 * getColorForRole and getRoleTextColor. Subclasses supply theme colors, backgrounds and markers,
 * and the paints and arrowPath are shared, so every drawing call changes them.
 */
package app.widget.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.theme.MapThemeSource;

import org.sollerel.BelraRo.config.PreferenceEntry;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.TextStyle;
import org.sollerel.BelraRo.widget.helper.DecayValue;

/**
 * Base class for widget rendering. Handles paint objects, text fitting,
 * and scaling logic.
 */
public abstract class GaugeRenderer {
    // -------------------------------------------------------------------------
    // Shared color constants
    // -------------------------------------------------------------------------
    public static final int colorOrange = Color.rgb(255, 150, 45);
    public static final int colorGray = Color.rgb(160, 160, 160);
    public static final int colorGreen = Color.rgb(128, 224, 128);
    public static final int colorBlue = Color.argb(255, 128, 128, 224);
    public static final int colorMagenta = Color.rgb(255, 0, 255);
    public static final int colorDimGray = Color.rgb(105, 105, 105);
    public static final int colorDarkGray = Color.rgb(60, 60, 60);
    public static final int colorGrayTranslucent = Color.argb(96, 144, 144, 144);
    public static final int colorRed = Color.rgb(255, 50, 50);
    public static final int colorPurpleTranslucent = Color.argb(90, 153, 0, 153);
    public static final int colorRedTranslucent = Color.argb(90, 255, 50, 50);
    public static final int colorOrangeTranslucent = Color.argb(90, 255, 165, 0);
    public static final int colorBlueTranslucent = Color.argb(90, 130, 170, 255);
    public static final int colorGreenTranslucent = Color.argb(90, 50, 163, 50);

    // Themed colors
    public int colorPrimary = Color.RED;
    /**
     * Themed colors start as Color.RED; within this class only colorPrimary, colorSecondary,
     * colorAccent, colorWindHigh, colorWindMid and colorWindAlt are read, so the rest matter only
     * to subclasses.
     */
    public int colorSecondary = Color.RED;
    public int colorTertiary = Color.RED;
    public int colorNeedle = Color.RED;
    public int colorNeedleShadow = Color.RED;
    public int colorTick = Color.RED;
    public int colorTickMinor = Color.RED;
    public int colorLabel = Color.RED;
    public int colorLabelAlt = Color.RED;
    public int colorBorder = Color.RED;
    public int colorBackground = Color.RED;
    public int colorWarning = Color.RED;
    public int colorCaution = Color.RED;
    public int colorSafe = Color.RED;
    public int colorInfo = Color.RED;
    public final int colorHighlight = Color.rgb(174, 0, 255);
    public int colorWindLow = Color.RED;
    public int colorWindHigh = Color.RED;
    public int colorWindMid = Color.RED;
    public int colorWindAlt = Color.RED;
    /**
     * Unlike its neighbours this defaults to the orange constant; drawWindArrow paints the inner
     * center dot with it.
     */
    public int colorAccent = colorOrange;
    public int colorGlow = Color.RED;
    public int colorHint = Color.RED;
    public int colorTextDefault = Color.WHITE;
    public int colorCompass = Color.rgb(170, 113, 0);

    // -------------------------------------------------------------------------
    // Widget geometry
    // -------------------------------------------------------------------------
    public float pixelScale;
    /**
     * Ceiling of the view diagonal in pixels, set by updateSize together with pixelScale (pixels
     * per millimetre); drawWindArrow uses it as the wind line length so the line always reaches
     * past the view edge.
     */
    public int diameter;
    /**
     * Base thickness in pixels that sizes ticks, arrows, dials and label text; it is 0 until
     * updateSize runs, so shapes drawn earlier collapse to nothing.
     */
    public float strokeUnit;
    /**
     * View width from updateSize; drawScaleBitmaps uses it as the width of each label box and to
     * center the bitmaps.
     */
    public int viewSize;

    public int scaleWidth;
    public int scaleHeight;
    public int scaleOffset;
    public int labelStep;
    public int labelCount;

    public int[] valueBuffer;
    public MapThemeSource unitSystem;

    // -------------------------------------------------------------------------
    // Paint objects
    // -------------------------------------------------------------------------
    public final Paint strokePaint;
    public final Paint solidPaint;
    public final Paint circlePaint;
    public final Paint dashedPaint;
    public final Paint outlinePaint;
    public final Paint roundCapPaint;
    public final Paint shadowPaint;
    public final Paint textPaint;
    public final Paint textOutlinePaint;
    /**
     * Scratch path shared by the arrow, dial and wind methods; each resets it before building a
     * shape, so it only ever holds the last shape drawn.
     */
    public final Path arrowPath;
    /**
     * Scratch metrics filled by getFontMetrics; in drawFittedText it is filled once inside
     * fitTextSize at the old text size and again after the new size is set, and only the second
     * fill is used for line placement.
     */
    public final Paint.FontMetrics fontMetrics;
    public final Paint boldTextPaint;
    public final Paint boldOutlinePaint;
    public final Paint northTextPaint;
    public final TextPaint tickTextPaint;
    public final Paint fillPaint;
    /**
     * Fit state owned by drawScaleBitmaps and reset at the start of each of its calls, so its
     * three numeric labels share learned size limits.
     */
    public final TextFitState fitState;
    /**
     * Ten-pixel on, ten-pixel off pattern used for the part of the wind line beyond the circle in
     * drawWindArrow.
     */
    public final DashPathEffect dashEffect;
    /**
     * Single-slot array reused to pass one label string into drawTextLines without allocating an
     * array per label.
     */
    public final String[] labelBuffer;

    public GaugeRenderer() {
        // The text typeface is read from AppConfig once here; later changes to that setting do not
        // reach textPaint or textOutlinePaint.
        Typeface typeface = AppConfig.textTypeface;
        // Main text paint
        textPaint = new Paint();
        // Size 30 is only the starting point: drawFittedText measures text at the paint's current
        // size and divides by that size, so the first measurement happens at 30.
        textPaint.setColor(Color.rgb(255, 255, 192));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        textPaint.setTypeface(typeface);

        // Text paint for outlining
        textOutlinePaint = new Paint();
        textOutlinePaint.setAntiAlias(true);
        textOutlinePaint.setTextSize(30);
        textOutlinePaint.setTypeface(typeface);
        // drawTextLine moves the returned baseline down by a quarter of this width, 2.5 pixels
        // with this value.
        textOutlinePaint.setStrokeWidth(10);
        textOutlinePaint.setStyle(Paint.Style.STROKE);

        fontMetrics = new Paint.FontMetrics();
        arrowPath = new Path();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        fitState = new TextFitState();
        labelBuffer = new String[1];

        // Solid fill
        solidPaint = new Paint();
        solidPaint.setStyle(Paint.Style.FILL);

        new Paint().setStyle(Paint.Style.FILL); // the paint is discarded

        // Circle-dot paint
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        // Stroke paint (wind arrows, etc.)
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        // Dashed line paint
        dashedPaint = new Paint();
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setAntiAlias(true);

        // Round cap stroke paint
        roundCapPaint = new Paint();
        roundCapPaint.setStyle(Paint.Style.STROKE);
        roundCapPaint.setStrokeCap(Paint.Cap.ROUND);
        roundCapPaint.setAntiAlias(true);

        // Plain stroke paint
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Default dash effect (replaced in updateSize)
        dashedPaint.setPathEffect(new DashPathEffect(new float[] {2, 1}, 0));

        tickTextPaint = new TextPaint();
        tickTextPaint.setAntiAlias(true);

        // Shadow paint
        shadowPaint = new Paint();
        shadowPaint.setColor(0x80000000);
        shadowPaint.setStrokeWidth(1);
        shadowPaint.setAntiAlias(true);

        dashEffect = new DashPathEffect(new float[]{10, 10}, 0);

        // Bold text paint (for fixed labels)
        boldTextPaint = new Paint();
        boldTextPaint.setTextSize(14);
        boldTextPaint.setColor(0xFF808080);
        boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldTextPaint.setTextAlign(Paint.Align.CENTER);
        boldTextPaint.setAntiAlias(true);

        // Paint for rotating north indicator in compass rose
        northTextPaint = new Paint();
        northTextPaint.setStrokeWidth(4);
        northTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        northTextPaint.setTextAlign(Paint.Align.CENTER);
        northTextPaint.setAntiAlias(true);

        // Outline version of bold text paint
        boldOutlinePaint = new Paint();
        boldOutlinePaint.setTextSize(14);
        boldOutlinePaint.setAntiAlias(true);
        boldOutlinePaint.setStyle(Paint.Style.STROKE);
        // Java runs this constructor before any subclass field assignment, so colorPrimary is
        // still Color.RED here; updateSize later replaces this color with
        // AppConfig.labelOutlineColor().
        boldOutlinePaint.setColor(colorPrimary);
        boldOutlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldOutlinePaint.setTextAlign(Paint.Align.CENTER);
    }

    // -------------------------------------------------------------------------
    // Color helpers
    // -------------------------------------------------------------------------

    /**
     * Color for a value: gray below 0, then through green and yellow to red.
     * The alpha fades as the second value grows from 0 to 1.
     */
    public static int heatColor(double intensity, double lightIntensity) {
        // The second value is clamped to 0..1, so alpha ranges from 255 at 0 down to 55 at 1; for
        // example 0.5 gives 255 - 100 = 155.
        if (lightIntensity < 0) {
            lightIntensity = 0;
        }
        if (lightIntensity > 1) {
            lightIntensity = 1;
        }
        int alpha = 255 - (int) (lightIntensity * 200);
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }

        // Negative values give plain mid gray at the computed alpha.
        if (intensity < 0) {
            return Color.argb(alpha, 0x80, 0x80, 0x80);
        } else if (intensity < 1) {
            // From 0 to 1 the color fades from gray toward green: 0.5 gives cg = 64, so RGB (64,
            // 192, 64).
            int cg = (int) (intensity * 128);
            return Color.argb(alpha, 0x80 - cg, cg + 0x80, 0x80 - cg);
        } else if (intensity < 2) {
            // From 1 to 2 red rises with green at full, reaching yellow: 1.5 gives RGB (127, 255,
            // 0).
            int r = (int) ((intensity - 1) * 255);
            return Color.argb(alpha, r, 255, 0);
        } else {
            // At 2 and above green falls over three units until pure red at 5; 3.5 gives g = 127,
            // so RGB (255, 128, 0), and values past 5 are held at red by the clamp.
            int g = (int) ((intensity - 2) * 255 / 3);
            if (g > 255) {
                g = 255;
            }
            return Color.argb(alpha, 255, 255 - g, 0);
        }
    }

    /**
     * Color for a level; the flag selects the brighter variant.
     */
    public static final int colorForLevel(int level, boolean isDaytime) {
        // Only levels 1 and 3 get their own pairs; every other value, including 0 and negatives,
        // takes the green pair.
        switch (level) {
        case 1:
            return isDaytime ? Color.rgb(0xff, 0x00, 0x00) : Color.rgb(0xc8, 0x00, 0x00);
        case 3:
            return isDaytime ? Color.rgb(0xff, 0x80, 0x00) : Color.rgb(0xdb, 0xa4, 0x00);
        default:
            return isDaytime ? Color.rgb(0x00, 0xff, 0x59) : Color.rgb(0x00, 0xd9, 0x71);
        }
    }

    /**
     * Pulls the RGB channels down so that the brightest one drops by at most
     * the given amount (and by no less than the darkest channel).
     */
    public static final int darken(int color, int amount) {
        // Shifts every channel down by the same amount, the larger of the darkest channel and
        // (brightest minus amount), so the brightest ends at no more than amount and channels that
        // go negative are clamped to 0.
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        int shift;
        if (red < green && red < blue) {
            shift = red;
        } else if (green < blue) {
            shift = green;
        } else {
            shift = blue;
        }
        // Example: RGB (200, 100, 50) with amount 60 gives limit 140, above the darkest channel
        // 50, so shift is 140 and the result is (60, 0, 0); with amount 200 the shift stays 50,
        // giving (150, 50, 0).
        int limit = (red > green && red > blue ? red : green > blue ? green : blue) - amount;
        if (shift < limit) {
            shift = limit;
        }
        int newRed = red - shift;
        int newGreen = green - shift;
        int newBlue = blue - shift;
        // The mask keeps the original alpha byte and replaces only the three color bytes.
        return color & ~0xffffff | (newRed < 0 ? 0 : newRed) << 16 | (newGreen < 0 ? 0 : newGreen) << 8
                | (newBlue < 0 ? 0 : newBlue);
    }

    /**
     * Raises the RGB channels towards white, limited by the darkest channel
     * plus the given amount.
     */
    public static final int lighten(int color, int amount) {
        int max255 = 255;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        // Every channel is raised by the same shift, which leaves the darkest channel at 255 minus
        // the smaller of amount and the channel spread; channels past 255 are clamped.
        int min = red < green && red < blue ? red : green < blue ? green : blue;
        int max;
        if (red > green && red > blue) {
            max = red;
        } else if (green > blue) {
            max = green;
        } else {
            max = blue;
        }
        int limit = min + amount;
        // Example: RGB (100, 50, 20) with amount 40 gives limit 60, shift 255 - 60 = 195 and the
        // result (255, 245, 215); with amount 200 the shift is 155, giving (255, 205, 175).
        int shift = 255 - (max > limit ? limit : max);
        int newRed = red + shift;
        int newGreen = green + shift;
        int newBlue = blue + shift;
        return color & ~0xffffff | (newRed > 255 ? 255 : newRed) << 16 | (newGreen > 255 ? 255 : newGreen) << 8
                | (newBlue <= 255 ? newBlue : max255);
    }

    /** The colour with its alpha channel replaced. */
    public static int withAlpha(int color, int alpha) {
        // The alpha is expected in 0..255; the mask drops the old alpha byte before the new one is
        // shifted into the top byte.
        return (color & 0xffffff) | (alpha << 24);
    }

    // -------------------------------------------------------------------------
    // Geometry calculations
    // -------------------------------------------------------------------------

    public final int getLabelHeight() {
        // Returns two thirds of the label font height, rounded down; with ascent -15 and descent 4
        // the height is 19, giving 12 pixels.
        Paint.FontMetrics metrics = boldTextPaint.getFontMetrics();
        return (int) Math.floor((metrics.descent - metrics.ascent) / 1.5);
    }

    // -------------------------------------------------------------------------
    // Drawing primitives
    // -------------------------------------------------------------------------

    /**
     * Draws a directional arrow for heading or wind indicators, each half in its own color.
     *
     * @param paint Paint to use.
     * @param small If true, draws a smaller/inner arrow variant.
     */
    public final void drawHeadingPointer(Canvas canvas, int width, int height, double referenceAngle,
                                         double targetAngle, boolean small, Paint paint, int primaryColor, int secondaryColor) {
        // Angles are degrees clockwise from straight up: x uses sin and y subtracts cos because
        // canvas y grows downward.
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        // The small variant moves inward by two stroke units; with width 100, height 80 and
        // strokeUnit 3 the tip radius is 40 - 6 = 34, the wings 30.6 and the tail 10.2.
        float radius = Math.min(width, height) / 2.0f - (small ? 2 : 0) * strokeUnit;
        float lateralRadius = (small ? 0.9f : 1.0f) * radius;
        float tailRadius = (small ? 0.3f : 0.4f) * radius;
        // Only the difference between the angles matters, so a target equal to the reference
        // points the tip straight up.
        double relativeAngleRad = (targetAngle - referenceAngle) * Math.PI / 180.0;
        // wing points lie 140 degrees either side of the tip
        double leftAngle = relativeAngleRad - 2.443460952792061;
        double tailAngle = Math.PI + relativeAngleRad;
        double rightAngle = 2.443460952792061 + relativeAngleRad;

        Path path = arrowPath;

        // Draw left segment
        path.reset();
        // Both halves share the tip and the tail point and differ only in which wing they use, so
        // together they form one arrow split lengthwise into the two colors.
        path.moveTo((float) Math.sin(relativeAngleRad) * radius + centerX, centerY - (float) Math.cos(relativeAngleRad) * radius);
        path.lineTo((float) Math.sin(leftAngle) * lateralRadius + centerX, centerY - (float) Math.cos(leftAngle) * lateralRadius);
        path.lineTo((float) Math.sin(tailAngle) * tailRadius + centerX, centerY - (float) Math.cos(tailAngle) * tailRadius);
        path.close();
        // The caller's paint has its color overwritten and is left with secondaryColor after the
        // call.
        paint.setColor(primaryColor);
        canvas.drawPath(path, paint);

        // Draw right segment
        path.reset();
        path.moveTo((float) Math.sin(relativeAngleRad) * radius + centerX, centerY - (float) Math.cos(relativeAngleRad) * radius);
        path.lineTo((float) Math.sin(rightAngle) * lateralRadius + centerX, centerY - (float) Math.cos(rightAngle) * lateralRadius);
        path.lineTo((float) Math.sin(tailAngle) * tailRadius + centerX, centerY - (float) Math.cos(tailAngle) * tailRadius);
        path.close();
        paint.setColor(secondaryColor);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a compass rose dial: ticks and the "N" label (skipped when the angle is NaN),
     * the outer circle and a marker triangle at the top.
     */
    public final void drawCompassDial(Canvas canvas, int width, int height, double referenceAngle, Paint paint, Paint markerPaint) {
        Path arrowPath = this.arrowPath;
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        // The radius is pulled in by half a stroke so the outer circle, drawn at one stroke width,
        // stays inside the view.
        float radius = (float) (Math.min(width, height) / 2.0f - strokeUnit * 0.5);
        float innerRadius08 = radius * 0.8f;
        float innerRadius07 = radius * 0.7f;

        if (!Double.isNaN(referenceAngle)) {
            // Ticks are skipped when the dial is smaller than eight stroke units in radius,
            // leaving only the label, circle and marker.
            if (radius > strokeUnit * 8) {
                // Ticks every 30 degrees, longer ones every 90 degrees
                for (int step = 1; step < 12; step++) {
                    // The loop starts at 1, so no tick is drawn at step 0, the direction where the
                    // rotated N label sits; each tick is offset by -referenceAngle, the same turn
                    // applied to the label.
                    double angleRad = step * Math.PI / 6.0 - Math.PI * referenceAngle / 180.0;
                    float cosAngle = (float) Math.cos(angleRad);
                    float sinAngle = (float) Math.sin(angleRad);

                    // Every third step (90, 180, 270 degrees) gets a full-width tick from 0.7 of
                    // the radius; the others are thinner and start at 0.8.
                    if (step % 3 == 0) {
                        paint.setStrokeWidth(strokeUnit);
                        canvas.drawLine(sinAngle * innerRadius07 + centerX, centerY - cosAngle * innerRadius07,
                                sinAngle * radius + centerX, centerY - cosAngle * radius, paint);
                    } else {
                        paint.setStrokeWidth(strokeUnit * 0.7f);
                        canvas.drawLine(sinAngle * innerRadius08 + centerX, centerY - cosAngle * innerRadius08,
                                sinAngle * radius + centerX, centerY - cosAngle * radius, paint);
                    }
                }
            }

            Paint northPaint = northTextPaint;
            // The label size follows the dial: a third of the radius.
            northPaint.setTextSize(radius / 3f);
            // Rotates the canvas about the center so the N label turns with the ticks; the
            // matching rotate afterwards undoes it, so the circle and marker are drawn unrotated.
            canvas.rotate((float) -referenceAngle, centerX, centerY);

            // The letter is stroked first in colorPrimary and then filled in the dial paint's
            // color on top, so the stroke shows as an outline around it.
            northPaint.setStyle(Paint.Style.STROKE);
            northPaint.setColor(colorPrimary);
            float labelTop = centerY - innerRadius07;
            canvas.drawText("N", centerX, strokeUnit * 0.3f + labelTop, northPaint);

            northPaint.setStyle(Paint.Style.FILL);
            northPaint.setColor(paint.getColor());
            canvas.drawText("N", centerX, strokeUnit * 0.3f + labelTop, northPaint);

            canvas.rotate((float) referenceAngle, centerX, centerY);
        }

        // The caller's paint is left at one stroke unit wide after this method.
        paint.setStrokeWidth(strokeUnit);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // North marker triangle at top
        float top = centerY - radius;
        // The marker tip sits half a stroke below the top of the circle and its base half a stroke
        // above, so it points into the dial across the rim.
        arrowPath.reset();
        arrowPath.moveTo(centerX, strokeUnit / 2 + top);
        arrowPath.lineTo(centerX - strokeUnit / 4, top - strokeUnit / 2);
        arrowPath.lineTo(strokeUnit / 4 + centerX, top - strokeUnit / 2);
        arrowPath.close();
        canvas.drawPath(arrowPath, markerPaint);
    }

    /**
     * Draws a directional arrow with a wind line. Without a circle the line runs
     * solid to the full length; with one it is solid up to the circle and dashed
     * from the circle on. Colors of 0 skip the outline or the fill.
     *
     * @param scale arrow size in percent
     */
    public final void drawWindArrow(Canvas canvas, float centerX, float centerY, double pointerAngle,
                                    double windAngle, Paint paint, float subScale, int alphaColor,
                                    int solidColor, int scale, DecayValue ema) {
        // Scale is in percent: with scale 100 and strokeUnit 4 the head is 10 pixels long, the
        // wings reach 9 and the tail notch 3.
        float scaleFactor = scale / 100.0f;
        float arrowLength = 2.5f * scaleFactor * strokeUnit;
        float lineWidth = arrowLength * 0.9f;
        float arrowWidth = arrowLength * 0.3f;

        // Draw the wind direction line
        float windLineLength = diameter;
        // Wind and pointer angles use the same clockwise-from-up convention as drawHeadingPointer.
        double windAngleRad = windAngle * Math.PI / 180.0;
        Path arrowPath = this.arrowPath;

        // A paint with zero stroke width turns off the wind line entirely; only the arrow head and
        // dot are drawn.
        if (paint.getStrokeWidth() != 0) {
            paint.setPathEffect(null);
            if (ema == null) {
                canvas.drawLine(centerX, centerY, (float) Math.sin(windAngleRad) * windLineLength + centerX,
                        centerY - windLineLength * (float) Math.cos(windAngleRad), paint);
            } else {
                // The DecayValue fields are used as a circle: rate and threshold as its center x
                // and y, value as its radius.
                float rate = ema.rate;
                float dx = rate - centerX;
                float threshold = ema.threshold;
                float dy = threshold - centerY;
                float value = ema.value;
                // The solid part is drawn only when the arrow center lies outside that circle,
                // running from the center to the circle point facing away from the wind direction.
                if (dy * dy + dx * dx > value * value) {
                    canvas.drawLine(centerX, centerY, rate - (float) Math.sin(windAngleRad) * value,
                            (float) Math.cos(windAngleRad) * value + threshold, paint);
                }
                // After this branch the caller's paint keeps STROKE style and the dash effect; the
                // next call clears the effect at the top of this block before drawing.
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(dashEffect);
                arrowPath.reset();
                // The dashed part starts on the far side of the circle along the wind direction
                // and runs out to the full diameter.
                arrowPath.moveTo(value * (float) Math.sin(windAngleRad) + rate, threshold - (float) Math.cos(windAngleRad) * value);
                arrowPath.lineTo(windLineLength * (float) Math.sin(windAngleRad) + centerX, centerY - (float) Math.cos(windAngleRad) * windLineLength);
                canvas.drawPath(arrowPath, paint);
            }
        }

        double pointerAngleRad = pointerAngle * Math.PI / 180.0;
        // wing points lie 140 degrees either side of the tip
        double leftAngle = pointerAngleRad - 2.443460952792061;
        double rightAngle = 2.443460952792061 + pointerAngleRad;
        // The fourth point sits toward the tail at 0.3 of the head length, cutting a notch between
        // the two wings.
        double tailAngle = pointerAngleRad + Math.PI;

        // Draw the arrow head
        arrowPath.reset();
        arrowPath.moveTo((float) Math.sin(pointerAngleRad) * arrowLength + centerX, centerY - (float) Math.cos(pointerAngleRad) * arrowLength);
        arrowPath.lineTo((float) Math.sin(leftAngle) * lineWidth + centerX, centerY - (float) Math.cos(leftAngle) * lineWidth);
        arrowPath.lineTo((float) Math.sin(tailAngle) * arrowWidth + centerX, centerY - (float) Math.cos(tailAngle) * arrowWidth);
        arrowPath.lineTo((float) Math.sin(rightAngle) * lineWidth + centerX, centerY - (float) Math.cos(rightAngle) * lineWidth);
        arrowPath.close();

        // strokePaint is also what getStrokePaint returns, so if the caller passed it in, the wind
        // line above was drawn before its color and width are replaced here.
        Paint arrowPaint = strokePaint;

        // A nonzero alphaColor draws a halo stroke 0.2 units wider than the final outline before
        // the fill, so only its outer edge stays visible.
        if (alphaColor != 0) {
            arrowPaint.setColor(alphaColor);
            arrowPaint.setStrokeWidth((subScale + 0.2f) * scaleFactor * strokeUnit);
            canvas.drawPath(arrowPath, arrowPaint);
        }

        // The fill goes over the halo and under the final outline.
        if (solidColor != 0) {
            Paint fill = solidPaint;
            fill.setColor(solidColor);
            canvas.drawPath(arrowPath, fill);
        }

        // The final outline always uses colorSecondary, whatever colors were passed.
        arrowPaint.setColor(colorSecondary);
        arrowPaint.setStrokeWidth(scaleFactor * subScale * strokeUnit);
        canvas.drawPath(arrowPath, arrowPaint);

        // A colorSecondary dot of 0.35 units with a colorAccent dot of 0.3 units on top leaves a
        // thin ring of the secondary color.
        Paint dotPaint = circlePaint;
        dotPaint.setColor(colorSecondary);
        canvas.drawCircle(centerX, centerY, scaleFactor * 0.35f * strokeUnit, dotPaint);
        dotPaint.setColor(colorAccent);
        canvas.drawCircle(centerX, centerY, scaleFactor * 0.3f * strokeUnit, dotPaint);
    }

    // -------------------------------------------------------------------------
    // Text and Styles
    // -------------------------------------------------------------------------

    public final void drawScaleBitmaps(Canvas canvas, int paddingX, int minValueThreshold, int nextLabelValue,
                              int newLabelValue, int lastLabelValue, int labelTopOffset, Bitmap brBitmap, Bitmap fvBitmap) {
        // Draws up to three positive numbers in boxes one view width wide, shifted left, centered
        // and right, then the fvBitmap below and the brBitmap on top; numbers that are zero or
        // negative are skipped.
        fitState.reset();
        final int labelWidth = brBitmap.getWidth();
        final int labelHeight = brBitmap.getHeight();
        // The text band is ten fourteenths of the bitmap height and is centered vertically in a
        // strip of that height.
        final int textHeight = labelHeight * 10 / 14;
        // Example: bitmap height 70 and labelTopOffset 100 give topOffset 14 + 30 = 44.
        final int topOffset = labelHeight / 5 + (labelTopOffset - labelHeight);
        // A negative threshold replaces the vertical offset only when paddingX * 1.5 lies within
        // plus or minus its size: -30 with paddingX 10 passes (15 is within 30), paddingY is held
        // to at least -labelTopOffset and paddingX becomes 0.
        int paddingY = minValueThreshold;
        if (paddingY < 0) {
            float scaledPadding = paddingX * 1.5f;
            if (paddingY <= scaledPadding && scaledPadding <= -paddingY) {
                paddingY = paddingY < -labelTopOffset ? -labelTopOffset : paddingY;
                paddingX = 0;
            }
        }

        // Converts view units to bitmap units; with viewSize 200 and bitmap width 100 the ratio is
        // 0.5.
        float ratio = (float) labelWidth / viewSize;

        ColorKind color = ColorKind.NOTIFICATION;
        if (nextLabelValue > 0) {
            labelBuffer[0] = String.format("%d", Integer.valueOf(nextLabelValue));
            int width = viewSize;
            // Works out to paddingX * ratio minus the bitmap width: with ratio 0.5 and paddingX 40
            // the box starts at -80, one bitmap width left of the middle box at 20.
            int left = (int) ((paddingX - width) * ratio);
            int top = paddingY + topOffset;
            drawTextLines(canvas, left, (labelHeight - textHeight) / 2 + top, left + width,
                    (labelHeight + textHeight) / 2 + top, fitState, 0, color, labelBuffer);
        }
        if (newLabelValue > 0) {
            labelBuffer[0] = String.format("%d", Integer.valueOf(newLabelValue));
            int left = (int) (paddingX * ratio);
            int top = paddingY + topOffset;
            drawTextLines(canvas, left, (labelHeight - textHeight) / 2 + top, viewSize + left,
                    (labelHeight + textHeight) / 2 + top, fitState, 0, color, labelBuffer);
        }
        if (lastLabelValue > 0) {
            labelBuffer[0] = String.format("%d", Integer.valueOf(lastLabelValue));
            int width = viewSize;
            // Mirror of the left box: with the same numbers it starts at 120, one bitmap width
            // right of the middle box.
            int left = (int) ((paddingX + width) * ratio);
            int top = paddingY + topOffset;
            drawTextLines(canvas, left, (labelHeight - textHeight) / 2 + top, width + left,
                    (textHeight + labelHeight) / 2 + top, fitState, 0, color, labelBuffer);
        }
        if (fvBitmap != null) {
            // The horizontal centering uses integer division, so an odd difference in width is
            // rounded down.
            canvas.drawBitmap(fvBitmap, paddingX * ratio + (viewSize - labelWidth) / 2, topOffset * 2 + paddingY + labelHeight, null);
        }
        // The brBitmap is drawn last, so it covers any label text it overlaps.
        canvas.drawBitmap(brBitmap, (viewSize - labelWidth) / 2, topOffset, null);
    }

    /**
     * Fits the lines into the box and draws them. Bits 1/2 of the alignment pick
     * left/right and bits 4/8 top/bottom (else centered); the line alignment
     * places each line within the block. Returns the baseline of the first line.
     */
    public final float drawFittedText(Canvas canvas, int left, int top, int right, int bottom, TextFitState state, int alignment, int lineAlignment, ColorKind color, String[] text, int sizeStep) {
        // Three pixels of padding are kept on every side, hence the 6 subtracted here and the +3
        // added to the positions below.
        int maxWidth = right - left - 6;
        int boxHeight = bottom - top;
        int maxHeight = boxHeight - 6;
        // Default return value two thirds down the box, kept when nothing is drawn or the first
        // line is empty.
        float textY = boxHeight * 2 / 3 + top;
        if (maxWidth > 0 && maxHeight > 0) {
            float textWidth = 0;
            for (int i = 0; i < text.length; i++) {
                // Widths are measured at whatever size textPaint was last given; fitTextSize
                // divides by that same size, so the ratios do not depend on it.
                float tw = textPaint.measureText(text[i]);
                if (textWidth < tw) {
                    textWidth = tw;
                }
            }
            float availableWidth = maxWidth;
            float availableHeight = maxHeight;
            float scaledSize = fitTextSize(state, textWidth, text.length, maxWidth, maxHeight);
            // Round larger sizes down to a multiple of sizeStep
            if (scaledSize > sizeStep * 3) {
                // Example with sizeStep 10: a fitted size of 47 becomes 40, while 25 is not above
                // 30 and stays unrounded.
                float step = sizeStep;
                scaledSize = (float) Math.floor(scaledSize / step) * step;
            }
            if (scaledSize > 0) {
                // The block size comes from the ratios fitTextSize just stored in the state,
                // multiplied by the chosen size.
                float blockWidth = state.widthRatio * scaledSize;
                float blockHeight = state.heightRatio * scaledSize;
                // Example with alignment 0: available width 100, block width 60 and left 10 give
                // sx = 0.5 * 40 + 13 = 33.
                float sx = ((alignment & 1) != 0 ? 0.0f : (alignment & 2) != 0 ? 1.0f : 0.5f)
                        * (availableWidth - blockWidth) + (left + 3);
                float sy = (availableHeight - blockHeight)
                        * ((alignment & 4) != 0 ? 0.0f : (alignment & 8) != 0 ? 1.0f : 0.5f) + (top + 3);
                // The outline paint gets the same size so outlines in drawTextLine match the fill.
                textPaint.setTextSize(scaledSize);
                textOutlinePaint.setTextSize(scaledSize);
                textPaint.getFontMetrics(fontMetrics);
                for (int i = 0; i < text.length; i++) {
                    // Empty lines are not drawn but still keep their row, because the baseline
                    // below depends on the index.
                    if (text[i].length() > 0) {
                        float lineFactor = (lineAlignment & 1) != 0 ? 0.0f : (lineAlignment & 2) != 0 ? 1.0f : 0.5f;
                        float textX = (blockWidth - textPaint.measureText(text[i])) * lineFactor + sx;
                        float ascent = fontMetrics.ascent;
                        // Line i sits i font heights below the first baseline, which is sy minus
                        // the ascent so the top of the block lines up with sy.
                        float lastTextY = drawTextLine(canvas, color, textX, (fontMetrics.descent - ascent) * i + (sy - ascent), text[i]);
                        // The returned baseline includes any outline shift from drawTextLine.
                        if (i == 0) {
                            textY = lastTextY;
                        }
                    }
                }
            }
        }
        return textY;
    }

    public final float drawFittedTextDefault(Canvas canvas, int left, int top, int right, int bottom, TextFitState state, int alignment, int lineAlignment, ColorKind color, String[] text) {
        // Rounds fitted sizes above 30 to multiples of 10.
        return drawFittedText(canvas, left, top, right, bottom, state, alignment, lineAlignment, color, text, 10);
    }

    public final void drawTextLines(Canvas canvas, int left, int top, int right, int bottom, TextFitState state, int alignment, ColorKind color, String[] text) {
        // Uses line alignment 1, so every line is left-aligned inside its block while the block
        // follows the given alignment.
        drawFittedText(canvas, left, top, right, bottom, state, alignment, 1, color, text, 10);
    }

    /**
     * Draws a unit beside a value: the unit is fitted into the box like a single line and
     * drawn on the given baseline (the value's), at the left of the box.
     */
    public final void drawFittedTextWithUnit(Canvas canvas, int left, int top, int right, int bottom, TextFitState state, ColorKind color, float baseline, String unit) {
        // Uses the same 3-pixel padding as drawFittedText; an empty unit or a box with no room
        // draws nothing.
        int maxWidth = right - left - 6;
        int maxHeight = bottom - top - 6;
        if (maxWidth <= 0 || maxHeight <= 0 || unit.length() == 0) {
            return;
        }
        // Sizes the unit as a single line against the state's limits, so a state shared with the
        // value can only shrink them.
        float scaledSize = fitTextSize(state, textPaint.measureText(unit), 1, maxWidth, maxHeight);
        if (scaledSize > 0) {
            textPaint.setTextSize(scaledSize);
            textOutlinePaint.setTextSize(scaledSize);
            // Draws on the caller's baseline rather than a computed one, keeping the unit on the
            // value's line.
            drawTextLine(canvas, color, left + 3, baseline, unit);
        }
    }

    /**
     * Learns the size of a block of lines (the widest textWidth, measured at the paint's size)
     * into the fit state and returns the text size that fits the box, at most the state's
     * maximum; 0 while no text has been measured (only empty lines): the paint keeps its size.
     */
    private float fitTextSize(TextFitState state, float textWidth, int lines, int maxWidth, int maxHeight) {
        // Reads the paint's current size and metrics; the results are turned into size-independent
        // ratios below.
        float textSize = textPaint.getTextSize();
        textPaint.getFontMetrics(fontMetrics);
        // Height of the whole block: one font height per line, counting empty lines.
        float blockHeight = (fontMetrics.descent - fontMetrics.ascent) * lines;
        if (textWidth != 0) {
            // The block ratios are overwritten on every call that measured text; the scale limits
            // below only ever decrease.
            state.widthRatio = textWidth / textSize;
            state.heightRatio = blockHeight / textSize;
            // Choose the most restrictive value
            if (state.heightScaleLimit > textSize / blockHeight) {
                state.heightScaleLimit = textSize / blockHeight;
            }
            if (state.widthScaleLimit > textSize / textWidth) {
                state.widthScaleLimit = textSize / textWidth;
            }
        }
        // Because the limits only decrease, a state that once saw wider or taller text keeps the
        // smaller size for later text.
        float scaledSize = Math.min(state.widthScaleLimit * maxWidth, state.heightScaleLimit * maxHeight);
        // The cap applies only when maxTextSize is positive.
        if (state.maxTextSize > 0 && scaledSize > state.maxTextSize) {
            scaledSize = state.maxTextSize;
        }
        // An infinite result means neither limit has been lowered yet, so 0 is returned and
        // callers skip drawing.
        return scaledSize == Float.POSITIVE_INFINITY ? 0 : scaledSize;
    }

    /**
     * Draws text in the role color, preceded by an outline when the role has one.
     * Returns the baseline, moved down by a quarter of the outline width if outlined.
     */
    public final float drawTextLine(Canvas canvas, ColorKind color, float x, float y, String text) {
        // A role text color of 0 means no outline; any other value is used as the outline color.
        int bg = getRoleTextColor(color);
        float result;
        if (bg != 0) {
            Paint outline = textOutlinePaint;
            outline.setColor(bg);
            canvas.drawText(text, x, y, outline);
            // With the constructor's 10-pixel outline width this moves the baseline down by 2.5.
            result = outline.getStrokeWidth() / 4f + y;
        } else {
            result = y;
        }
        // The fill is drawn after the outline so the outline shows only around the glyphs.
        int fg = getColorForRole(color);
        textPaint.setColor(fg);
        canvas.drawText(text, x, y, textPaint);
        return result;
    }

    /**
     * Draws a label centered horizontally at the top, outlined when enabled in the settings.
     */
    public final void drawCenteredLabel(Canvas canvas, int canvasWidth, String label) {
        Paint.FontMetrics metrics = boldTextPaint.getFontMetrics();
        // The setting is read on every call, so toggling the outline takes effect on the next
        // draw; updateSize must still run to apply its size changes.
        if ((Boolean) AppConfig.labelOutline.getValue()) {
            // boldTextPaint and boldOutlinePaint are center-aligned, so x is the middle; a
            // baseline of minus the ascent puts the top of the glyphs at y = 0.
            canvas.drawText(label, (0 + canvasWidth) / 2, 0 - metrics.ascent, boldOutlinePaint);
        }
        canvas.drawText(label, (canvasWidth + 0) / 2, 0 - metrics.ascent, boldTextPaint);
    }

    // -------------------------------------------------------------------------
    // Styles and Theme
    // -------------------------------------------------------------------------

    public void updateSize(int w, float dpiX, int h) {
        // Converts dots per inch to pixels per millimetre; the width and dpi come before the
        // height in the parameters.
        pixelScale = dpiX / 25.4f;
        viewSize = w;

        // The stored diameter is the ceiling of the diagonal, and strokeUnit is worked out from
        // that same rounded value.
        float diagonal = diameter = (int) Math.ceil(Math.sqrt(h * h + w * w));
        float scale = pixelScale;
        // The reference is 127 mm in pixels; at or below it strokeUnit is one millimetre.
        float reference = 127f * scale;
        if (diagonal <= reference) {
            strokeUnit = scale;
        } else {
            // Above it strokeUnit grows by half a millimetre per extra reference length: at 254
            // dpi (10 px/mm) a diagonal of 2540 gives (2 - 1) * 10 / 2 + 10 = 15.
            strokeUnit = (diagonal / reference - 1f) * scale / 2f + scale;
        }

        float unit = strokeUnit;
        // Replaces the constructor's fixed dash with one stroke unit on and half a unit off.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{unit, unit / 2f}, 0));
        float fontSizeFactor = ((Boolean) AppConfig.labelOutline.getValue()).booleanValue() ? 1.7f : 1.5f;
        // The percent setting is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException; example: "100", outline on and strokeUnit 15 give 25.5.
        float textSize = Float.parseFloat((String) AppConfig.labelSizePercent.getValue()) / 100f * fontSizeFactor * strokeUnit;
        boldTextPaint.setTextSize(textSize);
        PreferenceEntry labelFont = AppConfig.labelFont;
        boldTextPaint.setTypeface(Intrinsics.areEqual(labelFont.getValue(), "condensed") ? AppConfig.condensedTypeface : Typeface.DEFAULT_BOLD);
        // Falls back to mid gray when the custom label color is not in use.
        boldTextPaint.setColor(AppConfig.useLabelColor(false) ? ((Number) AppConfig.labelColor.getValue()).intValue() : Color.rgb(127, 127, 127));

        boldOutlinePaint.setTextSize(textSize);
        // The outline is one tenth of the text size, 2.55 pixels in the example above.
        boldOutlinePaint.setStrokeWidth(textSize / 10);
        boldOutlinePaint.setTypeface(Intrinsics.areEqual(labelFont.getValue(), "condensed") ? AppConfig.condensedTypeface : Typeface.DEFAULT_BOLD);
        // Replaces the red outline color set in the constructor.
        boldOutlinePaint.setColor(AppConfig.labelOutlineColor());
    }

    public void applyTextStyles(TextStyle style1, TextStyle style2, TextStyle style3, float textSizeFactor) {
        ColorKind normal = ColorKind.NORMAL;
        // Sizes scale with strokeUnit and the factor: 2.5 units for the first style and 2.0 for
        // the other two.
        style1.setOutlinedStyle(Typeface.DEFAULT_BOLD, strokeUnit * 2.5f * textSizeFactor, getColorForRole(normal), getContrastColor(getColorForRole(normal)));
        // colorWindHigh is forced fully opaque before being passed to getTextColor and
        // getContrastColor, so its theme alpha does not carry into the text.
        style2.setOutlinedStyle(Typeface.DEFAULT, strokeUnit * 2.0f * textSizeFactor, getTextColor(colorWindHigh | 0xFF000000), getContrastColor(colorWindHigh | 0xFF000000));
        style3.setOutlinedStyle(Typeface.DEFAULT_BOLD, strokeUnit * 2.0f * textSizeFactor, getTextColor(colorWindHigh | 0xFF000000), getContrastColor(colorWindHigh | 0xFF000000));
    }

    /**
     * Get appropriate StrokePaint for wind
     */
    public Paint getStrokePaint(boolean showAlt) {
        // Returns the shared strokePaint after changing it; drawWindArrow later overwrites its
        // color and width, so callers should fetch it again rather than keep it.
        Paint windStrokePaint = strokePaint; // shortcut
        windStrokePaint.setColor(showAlt ? colorWindAlt : colorWindMid);
        windStrokePaint.setStrokeWidth(strokeUnit * 0.2f);
        return windStrokePaint;
    }

    /** Whether this is a dark theme (light text on a dark background), where lines drawn over a widget are white. */
    public boolean isEnabled() {
        int c = getDefaultTextColor();
        // Uses the standard 299/587/114 perceived-brightness weights; white text scores 255 and
        // counts as light, anything under 128 as dark.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 >= 128;
    }

    public final int getColorForRole(ColorKind role) {
        // Chooses by the enum's position, not its name, so reordering the ColorKind constants
        // changes which color each role gets.
        switch (role.ordinal()) {
            case 0:
            case 6:
                return getDefaultTextColor();
            case 1:
            case 4:
                return getWindLowColor();
            case 2:
            case 5:
                return getWindMidColor();
            case 3:
                return getCautionColor();
            case 8:
                return getHighlightColor();
            case 9:
                return getAlertColor();
            case 10:
                return getWindAltColor();
            case 11:
                return colorPrimary;
            // Ordinal 7 and any ordinal above 11 fall through to the fallback color.
            default:
                return getFallbackColor();
        }
    }

    /**
     * Both helpers go through getColorForRole, so their colors follow the ordinal of the constant
     * they pass.
     */
    public int getSimpleColor() {
        return getColorForRole(ColorKind.SIMPLE);
    }

    public int getRedColor() {
        return getColorForRole(ColorKind.RED);
    }

    /**
     * Get generic fill paint
     */
    public Paint getFillPaint() {
        // Returns the shared solidPaint set to colorWindHigh; drawWindArrow reassigns its color
        // when it fills an arrow.
        int color = colorWindHigh;
        Paint windFillPaint = solidPaint; // shortcut
        windFillPaint.setColor(color);
        return windFillPaint;
    }

    public abstract int getDimColor(int color);

    public abstract boolean isDarkTheme();

    public abstract void drawDialBackground(Canvas canvas, int width, int height, boolean small, double angle);

    public abstract void drawHeadingMarker(Canvas canvas, int width, int height, Paint paint, double referenceAngle, double targetAngle, boolean small);

    public abstract void drawBearingMarker(Canvas canvas, int width, int height, Paint paint, double referenceAngle, double targetAngle, boolean small);

    public abstract void drawTrackMarker(Canvas canvas, int width, int height, Paint paint, double referenceAngle, double targetAngle, boolean small);

    public abstract void drawArrowMarker(Canvas canvas, float centerX, float centerY, double pointerAngle, double windAngle, float subScale, int scale, DecayValue ema);

    public abstract void drawFrame(Canvas canvas, int width, int height, int color);

    public abstract void drawPositionMarker(Canvas canvas, float x, float y, float size);

    public abstract void drawTargetMarker(Canvas canvas, float x, float y, float size);

    public abstract int getBackgroundColor();

    public abstract int getPrimaryColor();

    public abstract int getSecondaryColor();

    public abstract int getTertiaryColor();

    public abstract void resetPaints();

    public abstract int getBorderColor();

    /**
     * Used by applyTextStyles with an opaque copy of colorWindHigh to get the text color for the
     * second and third styles.
     */
    public abstract int getTextColor(int color);

    public abstract int getOutlineColor(int color);

    public abstract int getCautionColor();

    public abstract int getWindLowColor();

    public abstract int getWindAltColor();

    /**
     * Feeds isEnabled and the roles with ordinals 0 and 6 in getColorForRole.
     */
    public abstract int getDefaultTextColor();

    public abstract int getFallbackColor();

    public abstract int getAlertColor();

    public abstract int getWindMidColor();

    public abstract int getHighlightColor();

    /**
     * Used by applyTextStyles to get the second color for each style from its base color.
     */
    public abstract int getContrastColor(int color);

    /**
     * drawTextLine treats a return of 0 as no outline and any other value as the outline color.
     */
    public abstract int getRoleTextColor(ColorKind role);
}
