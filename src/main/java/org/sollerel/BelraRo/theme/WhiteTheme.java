/*
 * Light colour scheme for GaugeRenderer. The constructor fills the inherited colour fields and
 * drawable ids and builds three paints of its own, which the dial, frame and marker overrides then
 * draw with. The pointer markers take their colour pairs from public mutable fields at draw time,
 * so a subclass can recolour them by assigning those fields in its constructor. Methods left
 * non-final are the ones subclasses replace.
 */
package org.sollerel.BelraRo.theme;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;


import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.helper.DecayValue;

public class WhiteTheme extends GaugeRenderer{
    /** Colours of a connected / failed sensor on the sensors screen. */
    public static final int colorOk = android.graphics.Color.rgb(0, 160, 0);
    public static final int colorError = android.graphics.Color.rgb(208, 0, 0);

    /**
     * Opaque constant colours returned by the getters below.
     */
    public final static int CREAM =       Color.rgb(255,255,192);
    public final static int DARK_GRAY =   Color.rgb( 80,80,80);
    public final static int LIGHT_GREEN = Color.rgb(160,255,160);
    public final static int LIGHT_RED =   Color.rgb(255,160,160);
    public final static int LIGHT_BLUE =  Color.rgb(160,176,255);
    public final static int WHITE =       Color.rgb(255,255,255);
    /** Background colour of the theme (the default outline colour of widget titles). */
    public final static int backgroundColor = Color.WHITE;

    public final static int ORANGE      = Color.rgb(255,185,95);

    public final Paint blackPaint= new Paint();
    public final Paint outlinePaint2;
    public final Paint whitePaint;
    /**
     * Fill and dark colour pairs for the heading, bearing and track pointers, read on each draw.
     */
    public int gray;
    public int darkGray;
    public int olive;
    public int darkOlive;
    public int red;
    public int darkRed;

    public WhiteTheme() {
        
        super();

        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor( Color.BLACK );

        outlinePaint2 = new Paint();
        outlinePaint2.setColor( Color.rgb(64,64,64) );
        outlinePaint2.setStyle( Paint.Style.STROKE );
        outlinePaint2.setAntiAlias( true );

        whitePaint = new Paint();
        whitePaint.setColor( Color.rgb(255,255,255) );
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);

        gray     = Color.rgb(128,128,128);
        darkGray = Color.rgb(96,96,96);
        olive    = Color.rgb(192,192,64);
        darkOlive= Color.rgb(160,160,32);
        red      = Color.rgb(224,64,64);
        darkRed  = Color.rgb(192,32,32);
        colorPrimary = Color.WHITE;
        colorSecondary = Color.BLACK;
        Color.rgb( 0,0,0);
        Color.rgb(160,160,160);
        colorTertiary = Color.rgb(128,128,128);

        colorNeedle = Color.BLACK;
        colorNeedleShadow = Color.argb(64,255,0,0);
        colorTick = Color.argb(64,0,255,0);
        colorTickMinor = Color.argb(96,164,164,164);
        // Alpha 0 makes the label colour fully transparent.
        colorLabel = Color.argb(0,0,0,0);
        colorLabelAlt = Color.argb(192,48,48,0);
        colorBorder = Color.argb(64,192,192,0);
        colorBackground = Color.argb(192,48,48,0);
        colorWarning = Color.argb(32,192,192,0);
        colorCaution = Color.rgb(32, 0, 191);
        colorSafe = Color.argb(140, 32, 0, 191);
        colorInfo = Color.argb(140, 32, 0, 191);
        colorGlow = Color.argb(128, 255, 255, 0);
        colorHint = DARK_GRAY;
        colorWindHigh = Color.argb(64, 128, 224, 128);
        colorWindMid = Color.argb(192, 0, 0, 0);
        colorWindAlt = Color.BLACK;
        // Copies the current value; later changes to colorWindMid, such as the e-ink
        // constructor's, do not carry over to colorWindLow.
        colorWindLow = colorWindMid;

        // These int fields receive drawable resource ids from R.drawable.
        scaleWidth = R.drawable.mapwidget_lockbg_white;
        scaleOffset = R.drawable.mapwidget_wpt_city_white;
        scaleHeight = R.drawable.mapwidget_wpt_white;
        labelStep = R.drawable.webwidget_lockbg_white;
        labelCount = R.drawable.mapwidget_wpt_takeoff_white;

        // 0 is transparent black in ARGB.
        colorTextDefault = 0;

        unitSystem = new MapThemeSource("hyperpilot/hyperpilot.xml", 0);

    }

    @Override
    public void updateSize(int w, float fontSize, int mw) {
        super.updateSize(w, fontSize, mw);
        // Runs on every resize, after the parent's, so the shadow paint is opaque black whenever
        // drawing follows updateSize.
        shadowPaint.setColor( Color.argb(255, 0, 0, 0) );
    }

    @Override
    public final void drawPositionMarker(Canvas canvas, float cx, float cy, float heat) {

        // Borrows the shared stroke paint and restores only its width afterwards; the colour stays
        // changed. The circle's radius is heat.
        Paint p = strokePaint;

        final float strokeW = p.getStrokeWidth();
        p.setStrokeWidth(strokeUnit*0.5f);
        p.setColor(Color.argb(224, 64, 64, 160) );
        canvas.drawCircle(cx, cy, heat, p);
        p.setStrokeWidth(strokeW);

    }

    @Override
    public final void drawTargetMarker(Canvas canvas, float cx, float cy, float heat) {
        // Three concentric discs of radius 8, 6 and 4 leave a 2-pixel black ring, a 2-pixel white
        // ring and a centre coloured by heatColor; solidPaint keeps the last colour.
        Paint p = solidPaint;

        p.setColor(Color.BLACK);
        canvas.drawCircle(cx, cy, 8, p);
        p.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, 6, p);
        p.setColor(heatColor(heat, 0));
        canvas.drawCircle(cx, cy, 4, p);

    }

    @Override
    public void drawArrowMarker( Canvas canvas, float dtUnit, float cy, double heading, double track, float frac, int side, DecayValue value ){
        Paint p = shadowPaint;
        p.setStrokeWidth(strokeUnit*0.2f*frac);
        // The arrow fill is white at alpha 128, so it is half transparent.
        super.drawWindArrow(canvas, dtUnit, cy, heading, track, p, 0.25f, 0, Color.argb(128,255,255,255 ), side, value);
    }

    @Override
    public final void drawFrame( Canvas canvas, int w, int padding, int offset ) {
        // drawRect takes left, top, right, bottom, so w is the left edge, padding the right edge
        // and offset the bottom.
        canvas.drawRect(w, 0, padding, offset, blackPaint);
    }

    @Override
    public final void drawDialBackground(Canvas canvas, int bounds, int padding, boolean maxSize, double twistAngle) {
        // Outlined with outlinePaint2 and filled with whitePaint.
        drawCompassDial(canvas, bounds, padding, twistAngle, outlinePaint2, whitePaint );

    }

    @Override
    public void drawHeadingMarker(Canvas canvas, int w, int padding, Paint p, double target, double getTrackAngle, boolean maxSize) {
        // Ignores the paint passed in and draws with fillPaint, using the gray pair; heading,
        // bearing and track differ only by colour pair.
        drawHeadingPointer(canvas, w, padding, target, getTrackAngle, maxSize, fillPaint, gray,darkGray);
    }

    @Override
    public void drawBearingMarker(Canvas canvas, int w, int padding, Paint p, double target,double getTrackAngle, boolean maxSize) {
        drawHeadingPointer(canvas, w, padding, target, getTrackAngle, maxSize, fillPaint, red,darkRed);
    }

    @Override
    public void drawTrackMarker(Canvas canvas, int w, int padding, Paint p, double target,double getTrackAngle, boolean maxSize) {
        drawHeadingPointer(canvas, w, padding, target, getTrackAngle, maxSize, fillPaint, olive,darkOlive);
    }

    @Override
    public int getRoleTextColor(ColorKind what) {
        // The three BLUE kinds get dark blue, SIMPLE gets 0 (transparent), and any other kind gets
        // black.
        if (what != ColorKind.BLUEGREEN && what != ColorKind.BLUERED && what != ColorKind.BLUENORMAL) {
            if (what != ColorKind.SIMPLE) {
                return Color.BLACK;
            }
            return 0;
        }
        return Color.rgb( 0, 0, 80 );
    }

    @Override
    public final int getDimColor(int i) {
        return GaugeRenderer.darken(i, 20 );
    }

    @Override
    public final int getSecondaryColor(){ return WHITE; }
    @Override
    public final int getBackgroundColor() { return Color.argb(224, 128, 128, 128); }
    @Override
    public int getWindAltColor() { return Color.RED; }
    @Override
    public int getWindLowColor() { return LIGHT_GREEN; }
    @Override
    public int getDefaultTextColor() { return CREAM; }
    @Override
    public final int getFallbackColor() { return -1513240; }
    @Override
    public int getPrimaryColor() { return -8355712; }
    @Override
    public final int getTertiaryColor() { return Color.BLACK; }
    @Override
    public final void resetPaints() {}
    @Override
    public final int getBorderColor() { return Color.rgb(28, 142, 30); }
    @Override
    public final int getContrastColor(int i) { return GaugeRenderer.withAlpha(i, 64); }
    @Override
    public final int getOutlineColor(int i) { return GaugeRenderer.withAlpha(i, 255); }
    @Override
    public final int getAlertColor() { return ORANGE; }
    @Override
    public final int getTextColor(int i) { return GaugeRenderer.darken(i, 64); }

    /**
     * Marks this as a light theme.
     */
    @Override
    public final boolean isDarkTheme() { return false; }

    @Override
    public final int getCautionColor() {
        return LIGHT_BLUE;
    }

    @Override
    public int getHighlightColor() {
        return DARK_GRAY;
    }

    @Override
    public int getWindMidColor() {
        return LIGHT_RED;
    }
}
