/*
 * Replaces WhiteTheme's colours with black for an e-ink display. The constructor runs after
 * WhiteTheme's and overwrites the colour fields, outline paint, text paint and map source that the
 * parent set, and it adds a dashed stroke paint whose width follows updateSize. The heading,
 * bearing and track pointers become black needle outlines. All three are built in one reused Path
 * by drawNeedle and differ only in the angle of their side corners. Role text colours are picked
 * from ColorKind ordinals.
 */
package org.sollerel.BelraRo.theme;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import app.widget.draw.ColorKind;

import org.oscim.theme.VtmThemes;


import org.sollerel.BelraRo.util.TextStyle;
import org.sollerel.BelraRo.widget.helper.DecayValue;

public class WhiteEInkTheme extends WhiteTheme {

    /**
     * Opaque black (alpha 255), used for the accent, wind, palette, text and needle colours below.
     */
    public final static int BLACK = Color.rgb( 0, 0, 0 );
    public WhiteEInkTheme() {
        // super() runs WhiteTheme's constructor first, so every assignment below replaces a value
        // the parent has already set.
        super();

        colorAccent = BLACK;
        colorWindMid = BLACK;
        colorWindAlt = BLACK;
        outlinePaint2.setColor( BLACK );

        gray = BLACK;
        darkGray = BLACK;
        olive = BLACK;
        darkOlive = BLACK;
        red = BLACK;
        darkRed = BLACK;

        // Dash intervals are on/off lengths: 5 on and 3 off for dashed strokes, 1 on and 5 off for
        // a dotted line.
        final DashPathEffect dashedDash = new DashPathEffect(new float[]{5, 3}, 0);
        final DashPathEffect fastDash = new DashPathEffect(new float[]{1, 5}, 0);

        arcPath = new Path();
        Paint fillPaintEInk = new Paint();
        fillPaintEInk.setStyle( Paint.Style.STROKE );
        fillPaintEInk.setAntiAlias(true);
        fillPaintEInk.setStrokeWidth(5);
        fillPaintEInk.setPathEffect(fastDash);

        fillPaint.setStyle( Paint.Style.STROKE );

        // Built after colorWindAlt is set to BLACK, so it picks up black; its width is set only in
        // updateSize.
        dashedPaint2 = new Paint();
        dashedPaint2.setColor( colorWindAlt );
        dashedPaint2.setStyle(Paint.Style.STROKE);
        dashedPaint2.setAntiAlias(true);
        dashedPaint2.setPathEffect(dashedDash);

        boldTextPaint.setColor( BLACK );
        boldTextPaint.setTextSize( 16 );
        boldTextPaint.setTypeface( Typeface.DEFAULT);

        // Swaps the parent's XML map theme for a built-in VTM theme.
        unitSystem = new MapThemeSource( VtmThemes.OSMAGRAY );

    }

    /**
     * Same as WhiteTheme's arrow, but the fill is opaque white instead of alpha 128; with
     * strokeUnit 5 and frac 1 the shadow stroke is 1 wide.
     */
    @Override
    public final void drawArrowMarker(Canvas canvas, float dtUnit, float cy, double heading, double track, float frac, int side, DecayValue value) {
        Paint p = shadowPaint;
        p.setStrokeWidth( strokeUnit * 0.2F * frac );
        super.drawWindArrow(canvas, dtUnit, cy, heading, track, p, 0.25F, 0, Color.WHITE, side, value);
    }

    /**
     * One Path shared by every drawNeedle call and reset at its start, so a needle's outline lasts
     * only until the next needle is drawn.
     */
    public final Path arcPath;

    /**
     * Draws a four-corner needle centred on (bounds/2, padding/2): tip at radius r1, two side
     * corners at r0, and a back point at r2 opposite the tip. Example: bounds 200, padding 100,
     * strokeUnit 5, not wide gives r1 = r0 = 40 and r2 = 16. With equal angles the tip sits at
     * (100,10), the back point at (100,66), and at side 170 the corners sit near (93,89) and
     * (107,89), which leaves a notched tail.
     */
    public final void drawNeedle( Canvas c, int bounds, int padding, double target, double getTrackAngle, boolean wide, Paint p, int side ) {
        float x0 = bounds / 2.0f;
        float y0 = padding / 2.0f;
        float r1 = Math.min( bounds, padding ) / 2.0f - 2.0f * strokeUnit;
        float r0 = wide ? 0.9f * r1 : r1;
        float r2 = wide ? 0.3f * r1 : 0.4f * r1;

        // The needle angle is the track angle minus the target, in radians; side is a half-angle
        // in degrees measured from the tip.
        double a2 = ((getTrackAngle-target) * PI) / 180.0;
        double a0 = (side * PI) / 180.0;
        double a1 = a2 - a0;
        double a3 = a2 + a0;

        double a4 = a2 + PI;

        Path path = arcPath;
        path.reset();

        // x uses sin and y subtracts cos, so angle 0 points straight up and positive angles turn
        // clockwise on screen.
        path.moveTo( x0 + (float)sin( a2 ) * r1, y0 - (float)cos( a2 ) * r1 );
        path.lineTo( x0 + (float)sin( a1 ) * r0, y0 - (float)cos( a1 ) * r0 );
        path.lineTo( x0 + (float)sin( a4 ) * r2, y0 - (float)cos( a4 ) * r2 );
        path.lineTo( x0 + (float)sin( a3 ) * r0, y0 - (float)cos( a3 ) * r0 );

        path.close();

        // Sets the caller's paint to black and leaves its style alone, so the caller decides
        // whether the needle is filled or outlined.
        p.setColor( Color.rgb( 0, 0, 0 ) );
        c.drawPath( path, p );

    }

    /**
     * The three markers differ only in the side angle: 170 puts the corners 10° either side of the
     * tail, 140 puts them 40° away, which makes a wider head.
     */
    @Override
    public final void drawHeadingMarker(Canvas canvas, int dtUnit, int cy, Paint p, double a1, double a2, boolean maxSize) {
        drawNeedle(canvas, dtUnit, cy, a1, a2, maxSize, p, 170);
    }

    @Override
    public final void drawBearingMarker( Canvas canvas, int dtUnit, int cy, Paint p, double a1, double a2, boolean maxSize ) {
        drawNeedle(canvas, dtUnit, cy, a1, a2, maxSize, p, 140);
    }


    @Override
    public final void drawTrackMarker( Canvas canvas, int dtUnit, int cy, Paint p, double a1, double a2, boolean maxSize ) {
        drawNeedle(canvas, dtUnit, cy, a1, a2, maxSize, p, 160);
    }

    @Override
    public final int getPrimaryColor() {
        return BLACK;
    }

    @Override
    public final int getWindAltColor() {
        return BLACK;
    }

    @Override
    public final int getRedColor() { return 0; }

    @Override
    public final Paint getFillPaint() { return null; }

    @Override
    public final int getWindLowColor() { return BLACK; }

    @Override
    public final int getDefaultTextColor() { return BLACK; }

    public final Paint dashedPaint2;

    /**
     * Runs after super.updateSize so it reads strokeUnit as the parent leaves it; until the first
     * call the dashed paint keeps Paint's default hairline width.
     */
    @Override
    public final void updateSize(int w, float fontSize, int mw) {
        super.updateSize(w, fontSize, mw);
        dashedPaint2.setStrokeWidth(strokeUnit * 0.2f );
    }

    /**
     * Ordinals 0, 1, 2, 8 and 10 give 0, which is fully transparent. Ordinals 4 to 6 give dark
     * blue and any other ordinal gives black; for example, 5 gives rgb(0,0,80) and 9 gives black.
     */
    @Override
    public final int getRoleTextColor(ColorKind what) {
        // chosen by the kind's declaration order in ColorKind
        int ordinal = what.ordinal();
        if (ordinal != 0 && ordinal != 1 && ordinal != 2) {
            if (ordinal == 4 || ordinal == 5 || ordinal == 6) {
                return Color.rgb( 0, 0, 80 );
            }
            if (ordinal != 8 && ordinal != 10) {
                return BLACK;
            }
        }
        return 0;
    }

    @Override
    public final int getWindMidColor() {
        return BLACK;
    }

    @Override
    public final int getHighlightColor() {
        return BLACK;
    }

    /**
     * Non-dashed requests get the parent's paint; dashed ones get dashedPaint2, even though the
     * parent's paint is fetched first.
     */
    @Override
    public final Paint getStrokePaint(boolean dashed) {
        final Paint p = super.getStrokePaint(dashed);
        if( !dashed ) {
            return p;
        }
        return dashedPaint2;
    }

    /**
     * Tiny text is bold and larger (2.5 units) than small and normal (2.0 units); with strokeUnit
     * 4 and fontScale 1 that gives 10 and 8.
     */
    @Override
    public final void applyTextStyles(TextStyle tinyText, TextStyle smallText, TextStyle normalText, float fontScale) {
        tinyText.setStyle(Typeface.DEFAULT_BOLD, strokeUnit * 2.5f * fontScale, getColorForRole( ColorKind.NORMAL ));
        smallText.setStyle(Typeface.DEFAULT, strokeUnit * 2.0f * fontScale, getColorForRole( ColorKind.NORMAL ));
        normalText.setStyle(Typeface.DEFAULT_BOLD, strokeUnit * 2.0f * fontScale, getColorForRole( ColorKind.NORMAL ));
    }

}
