/*
 * Supplies a dark colour scheme for GaugeRenderer. The constructor sets up four paints of its own,
 * six derived colours and the inherited colour, resource and map-theme fields; the draw overrides
 * pass these to inherited helpers such as drawCompassDial, drawHeadingPointer and drawWindArrow,
 * while most getters return fixed colours. Several methods recolour shared inherited paints
 * (shadowPaint, strokePaint, solidPaint) on every call, and in this class shadowPaint's colour is
 * set only in updateSize.
 */
package org.sollerel.BelraRo.theme;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;


import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.helper.DecayValue;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;

public class BlackTheme extends GaugeRenderer {
    /**
     * Static pastel colours returned by the fixed getters below; being static they are shared by
     * BlackTheme and its subclasses.
     */
    public static final int lightGrayColor = Color.rgb(240, 240, 240);
    public static final int yellowColor = Color.rgb(255, 255, 192);
    public static final int greenColor = Color.rgb(160, 255, 160);
    public static final int redColor = Color.rgb(255, 160, 160);
    public static final int blueColor = Color.rgb(160, 160, 255);
    public static final int whiteColor = Color.rgb(255, 255, 255);
    public static final int orangeColor = Color.rgb(255, 185, 95);
    /** Background colour of the theme (the default outline colour of widget titles). */
    public static final int backgroundColor = Color.BLACK;
    /**
     * Paints used only by drawFrame: gridPaint strokes the two vertical edge lines and
     * backgroundPaint fills the area between them.
     */
    public final Paint gridPaint = new Paint();
    public final Paint backgroundPaint = new Paint();
    /**
     * borderPaint and fillPaint2 go to drawCompassDial on every dial draw; both are anti-aliased
     * so dial edges are smoothed.
     */
    public final Paint borderPaint;
    public final Paint fillPaint2;
    /**
     * Three colour pairs, each passed to drawHeadingPointer as its two colours: light and medium
     * grey for heading, light and dark red for bearing, dark yellow and olive for track.
     */
    public final int lightGrayDarkColor;
    public final int mediumGrayColor;
    public final int yellowDarkColor;
    public final int oliveColor;
    public final int lightRedColor;
    public final int darkRedColor;

    public BlackTheme() {
        // Each own paint gets its colour and style once here; drawFrame and drawDialBackground
        // never change them, so edits here are the only place these looks are set.
        this.gridPaint.setColor(Color.rgb(16, 16, 48));
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setColor(Color.rgb(16, 16, 24));
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        Paint paint = new Paint();
        this.borderPaint = paint;
        paint.setColor(Color.rgb(192, 192, 192));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        Paint paint2 = new Paint();
        this.fillPaint2 = paint2;
        paint2.setColor(Color.rgb(0, 0, 0));
        this.fillPaint2.setStyle(Paint.Style.FILL);
        this.fillPaint2.setAntiAlias(true);
        this.lightGrayDarkColor = Color.rgb(224, 224, 224);
        this.mediumGrayColor = Color.rgb(160, 160, 160);
        this.yellowDarkColor = Color.rgb(192, 192, 64);
        this.oliveColor = Color.rgb(160, 160, 32);
        this.lightRedColor = Color.rgb(224, 64, 64);
        this.darkRedColor = Color.rgb(192, 32, 32);
        // colorPrimary equals Color.BLACK, and colorSecondary, colorNeedle and colorWindAlt use
        // -1, which equals Color.WHITE.
        this.colorPrimary = -16777216;
        this.colorSecondary = -1;
        Color.rgb(255, 255, 255);
        Color.rgb(128, 128, 128);
        this.colorTertiary = Color.rgb(128, 128, 128);
        this.colorNeedle = -1;
        this.colorNeedleShadow = Color.argb(96, 255, 0, 0);
        this.colorTick = Color.argb(96, 0, 255, 0);
        this.colorTickMinor = Color.argb(96, 128, 128, 128);
        // colorLabel has alpha 0, so anything drawn with it alone is fully transparent.
        this.colorLabel = Color.argb(0, 0, 0, 0);
        this.colorLabelAlt = Color.argb(192, 208, 208, 0);
        this.colorBorder = Color.argb(64, 208, 208, 0);
        this.colorBackground = Color.argb(128, 208, 208, 128);
        this.colorWarning = Color.argb(32, 208, 208, 128);
        this.colorCaution = Color.argb(255, 35, 130, 255);
        this.colorSafe = Color.argb(220, 35, 130, 255);
        this.colorInfo = Color.argb(160, 35, 130, 255);
        this.colorGlow = Color.rgb(255, 255, 0);
        this.colorWindHigh = Color.argb(64, 128, 224, 128);
        this.colorWindMid = Color.argb(192, 192, 255, 192);
        this.colorWindAlt = -1;
        this.colorWindLow = Color.argb(192, 192, 255, 192);
        this.colorCompass = Color.rgb(252, 186, 56);
        this.colorHint = Color.rgb(192, 192, 192);
        // These inherited fields hold drawable resource ids for the black variants of the map and
        // web widget images.
        this.scaleWidth = R.drawable.mapwidget_lockbg_black;
        this.scaleHeight = R.drawable.mapwidget_wpt_black;
        this.scaleOffset = R.drawable.mapwidget_wpt_city_black;
        this.labelCount = R.drawable.mapwidget_wpt_takeoff_black;
        this.labelStep = R.drawable.webwidget_lockbg_black;
        this.colorTextDefault = 2;
        this.unitSystem = new MapThemeSource("hyperpilot-black/hyperpilot-black.xml", 0);
    }

    @Override
    public final void drawFrame(Canvas canvas, int x, int y, int height) {
        // x is the left edge and y the right edge, both spanning from 0 to height; for example
        // drawFrame(c, 10, 50, 200) fills 10..50 by 0..200 and strokes vertical lines at x=10 and
        // x=50.
        float f = x;
        float f4 = y;
        float f5 = height;
        canvas.drawRect(f, 0.0f, f4, f5, this.backgroundPaint);
        canvas.drawLine(f, 0.0f, f, f5, this.gridPaint);
        canvas.drawLine(f4, 0.0f, f4, f5, this.gridPaint);
    }

    @Override
    public final void drawDialBackground(Canvas canvas, int angle, int mode, boolean y, double value) {
        drawCompassDial(canvas, angle, mode, value, this.borderPaint, this.fillPaint2);
    }

    @Override
    public final void drawHeadingMarker(Canvas canvas, int angle, int magnitude, Paint mode, double value, double size, boolean sideFactor) {
        // The heading, bearing and track markers share drawHeadingPointer and differ only in their
        // colour pair; all three draw through the inherited fillPaint.
        drawHeadingPointer(canvas, angle, magnitude, value, size, sideFactor, this.fillPaint, this.lightGrayDarkColor, this.mediumGrayColor);
    }

    @Override
    public final void drawBearingMarker(Canvas canvas, int angle, int magnitude, Paint mode, double value, double size, boolean sideFactor) {
        drawHeadingPointer(canvas, angle, magnitude, value, size, sideFactor, this.fillPaint, this.lightRedColor, this.darkRedColor);
    }

    @Override
    public final void drawTrackMarker(Canvas canvas, int angle, int magnitude, Paint mode, double value, double size, boolean sideFactor) {
        drawHeadingPointer(canvas, angle, magnitude, value, size, sideFactor, this.fillPaint, this.yellowDarkColor, this.oliveColor);
    }

    @Override
    public final void drawArrowMarker(Canvas canvas, float angle, float strength, double style, double count, float flipY, int sizeModifier, DecayValue temperature) {
        Paint paint = this.shadowPaint;
        // Stroke width scales with strokeUnit and flipY: with strokeUnit 5 and flipY 2 it is 5 ×
        // 0.2 × 2 = 2.0. The colour of this paint is not set here but in updateSize.
        paint.setStrokeWidth(this.strokeUnit * 0.2f * flipY);
        drawWindArrow(canvas, angle, strength, style, count, paint, 0.3f, -16777216, 1090519039, sizeModifier, temperature);
    }

    @Override
    public final void updateSize(int angle, float indices, int end) {
        // shadowPaint's colour is assigned after the inherited resize runs, so it ends opaque
        // white whatever that call left in it.
        super.updateSize(angle, indices, end);
        this.shadowPaint.setColor(Color.argb(255, 255, 255, 255));
    }

    @Override
    public final int getDimColor(int index) {
        return -16777216;
    }

    /**
     * Left empty, so the paints keep the colours given in the constructor and in updateSize.
     */
    @Override
    public final void resetPaints() {
    }

    @Override
    public final boolean isDarkTheme() {
        return true;
    }

    /**
     * -10461088 equals Color.rgb(96, 96, 96) and -4144960 equals Color.rgb(192, 192, 192), both
     * opaque.
     */
    @Override
    public final int getPrimaryColor() {
        return -10461088;
    }

    @Override
    public final int getSecondaryColor() {
        return -4144960;
    }

    @Override
    public final int getTertiaryColor() {
        return -1;
    }

    @Override
    public final int getBorderColor() {
        // -16711936 equals Color.GREEN.
        return -16711936;
    }

    @Override
    public final int getBackgroundColor() {
        return Color.argb(224, 64, 64, 64);
    }

    @Override
    public final int getTextColor(int index) {
        return GaugeRenderer.lighten(index, 128);
    }

    @Override
    public final int getOutlineColor(int fillColor) {
        return GaugeRenderer.lighten(fillColor, 255);
    }

    @Override
    public final int getRoleTextColor(ColorKind role) {
        return 0;
    }

    @Override
    public final int getCautionColor() {
        return blueColor;
    }

    @Override
    public final int getWindLowColor() {
        return greenColor;
    }

    @Override
    public final int getWindAltColor() {
        // -65536 equals Color.RED.
        return -65536;
    }

    /**
     * The one colour getter here that is not final, which lets BlackHCTheme replace yellow with
     * white.
     */
    @Override
    public int getDefaultTextColor() {
        return BlackTheme.yellowColor;
    }

    @Override
    public final int getFallbackColor() {
        return BlackTheme.whiteColor;
    }

    @Override
    public final int getAlertColor() {
        return BlackTheme.orangeColor;
    }

    @Override
    public final int getWindMidColor() {
        return BlackTheme.redColor;
    }

    @Override
    public final int getHighlightColor() {
        return BlackTheme.lightGrayColor;
    }

    @Override
    public final int getContrastColor(int color) {
        // Opaque black for every input colour.
        return -16777216;
    }

    @Override
    public final void drawPositionMarker(Canvas canvas, float x, float y, float radius) {
        // Sets colour and width on the shared strokePaint each call, so a later draw with that
        // paint sees these values unless it resets them.
        Paint paint = this.strokePaint;
        paint.setColor(Color.argb(224, 255, 255, 255));
        paint.setStrokeWidth(this.strokeUnit * 0.5f);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public final void drawTargetMarker(Canvas canvas, float x, float y, float size) {
        // Draws three concentric filled circles of fixed radius 8, 6 and 4: a grey ring 2 units
        // wide, a black ring 2 units wide, then a centre coloured by heatColor(size, 0); size sets
        // only the centre colour, never the marker's extent.
        Paint paint = this.solidPaint;
        paint.setColor(Color.rgb(96, 96, 96));
        canvas.drawCircle(x, y, 8.0f, paint);
        paint.setColor(-16777216);
        canvas.drawCircle(x, y, 6.0f, paint);
        paint.setColor(GaugeRenderer.heatColor(size, 0.0d));
        canvas.drawCircle(x, y, 4.0f, paint);
    }
}
