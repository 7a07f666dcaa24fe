/*
 * Draws a vertical bar gauge for vertical speed averaged over a configurable interval, splitting
 * the view height into 40 cells with zero at the boundary between cells 19 and 20. setStyle must
 * run before onDraw because it sets the stroke width and the centre-line paint that drawing uses.
 * onDraw maps the speed to a range of lit cells and a range of cleared cells, then paints the same
 * layout in one of two colour schemes: black and white for the e-ink theme, or tints of the speed
 * colour for every other theme.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

import app.widget.draw.GaugeRenderer;
import app.widget.settings.TimeIntervalSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.theme.WhiteEInkTheme;
import org.sollerel.BelraRo.widget.BaseWidget;

public class WVarioColumn extends BaseWidget {

    public TimeIntervalSetting avgSetting;
    public final Paint linePaint = new Paint();
    public int strokeWidth;
    
	public WVarioColumn(Context context) {
		super(context, 3, 100);
	}

	@Override
	public final void setStyle(GaugeRenderer st) {
		style = st;
		// The stroke width is a fifth of the style's unit, rounded; for example, a unit of 12
		// gives 2 px, which also becomes the gap left between cells.
		strokeWidth = Math.round(st.strokeUnit / 5.0f);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setStyle(Paint.Style.STROKE);
		if (st.isEnabled())
			linePaint.setColor(Color.WHITE);
		else
			linePaint.setColor(Color.BLACK);
	}

	@Override
	public final ArrayList createDefaultSettings() {
		final ArrayList dl = createSettings(true);
		// The default averaging window is 2000 ms; its value is passed straight to verticalSpeed
		// in onDraw.
		avgSetting = new TimeIntervalSetting("avg", R.string.widgetSettingsAvgInterval, 2 * 1000);
		dl.add(avgSetting);
		return dl;
	}

	@Override
	public final void onDraw(final Canvas canvas) {
	    double v;
		int color = 0;
		int mycolor = 0;
		int length = 39;
		int position = 0;
		int msign = 0;
		int mposit = 0;
		int mlengt = -1;
	    
        // A NaN result skips all the cell mapping, so the defaults above apply: cells 0..39 are
        // lit and none are cleared.
        v = info.fixFilter.verticalSpeed(avgSetting.value);

		// position..length is the colored bar, mposit..mlengt is cleared to the background color (cells of 1/40 height)
		if (!Double.isNaN(v)) {
	        // The colour bands are 3 and up, 2 and up, 0 and up, and negative speeds. A NaN speed
	        // turns the whole column grey.
	        if (v >= 3) {
					color = Color.rgb(255,160,160);
			}
			else if (v >= 2) {
					color = Color.rgb(255,208,160);
			}
			else if (v >= 0) {
					color = Color.rgb(160,255,160);
			}
			else {
					color = Color.rgb(160,176,255);
			}

		// msign picks which cells get the stronger stripe colour: cells 0,5,10,15 when climbing,
		// and cells 24,29,34,39 when sinking, which is one stripe per 1 m/s.
		if (v >= 0) msign = 1;
		else msign = -1;

		// Each cell is 0.2 m/s (5 cells per unit). Climbing fills upward from cell 19, for example
		// v=2 gives position round(2*5)=10, so cells 10..19 are lit. Above 4 the bar shrinks from
		// the bottom of the lit area: v=6 gives length 9 and clears cells 10..19. Sinking mirrors
		// this downward from cell 20.
		if (v >=  7.8) {
                		position = 0;
                		length = 0;
                		mposit = 1;
                		mlengt = 19;
	    }
            	else if (v >= 4) {
                		position = 0;
                		length = (int) Math.round((8-v) * 5) - 1;
                		mposit = length + 1;
                		mlengt = 19;
	    }
            	else if (v >= 0) {
                		position = (int) Math.round((4-v) * 5);
                		length = 19;
                		mposit = 0;
                		mlengt = -1;
	    }
            	else if (v >= -4) {
                		// For example, v=-2 gives length 10+19=29, so cells 20..29 are lit.
                		position = 20;
                		length = (int) Math.round((-v) * 5) + 19;
                		mposit = 0;
                		mlengt = -1;
	    }
            	else if (v >= -7.8) {
                		// For example, v=-6 gives position 30, so cells 30..39 stay lit and cells
                		// 20..29 are cleared.
                		position = (int) Math.round((-v-4) * 5) + 20;
                		length = 39;
                		mlengt = position - 1;
                		mposit = 20;
	    }
            	else {
                		position = 39;
                		length = 39;
                		mposit = 20;
                		mlengt = 38;
	    }
	    }
	    else {
            		color = Color.rgb(176,176,176);
	    }

            	Paint solidPaint = style.solidPaint;
            	float stripeX;

	    if (style instanceof WhiteEInkTheme) {    // EINK MODE -----------------------------------------------

	    int LeftEdge = 0;
	    int RightEdge = 0;
	    // Cells are inset by the stroke width on a side unless that side touches the left edge (0)
	    // or the right edge (viewport width).
	    if (getLeft() != 0) LeftEdge = strokeWidth;
	    if (getRight() != viewport.width) RightEdge = strokeWidth;
            	// Cell k starts at paintLength*k/40 using integer division. For example, a height
            	// of 402 with stroke 2 gives paintLength 400, and cell 10 is drawn from p0=102 to
            	// p1=110.
            	int paintLength = getHeight() - strokeWidth;

		int ugcolr;
		if (style.isDarkTheme()) {
		    mycolor = Color.rgb(255, 255, 255);
		    color = mycolor;
		    ugcolr = color;
		}
		else {
		    ugcolr = Color.rgb(0, 0, 0);
		    mycolor = Color.rgb(255, 255, 255);
		    color = ugcolr;
		}

	// A backdrop in mycolor first spans the whole lit range plus one stroke. The per-cell rects
	// below are inset from it, so the backdrop shows through as separators between cells.
	if (position <= length) {
            		solidPaint.setColor(mycolor);
                    canvas.drawRect(0, (paintLength * position / 40),
                    getWidth(), (int)(paintLength * (length + 1) / 40) + strokeWidth, solidPaint);
            	}

	if (mposit <= mlengt) {
            solidPaint.setColor(mycolor);
                    canvas.drawRect(0, (paintLength * mposit / 40),
                    getWidth(), (int)(paintLength * (mlengt + 1) / 40) + strokeWidth, solidPaint);
            	}

	    while (position <= length) {
            		int p0 = (paintLength * position / 40) + strokeWidth;
            		int p1 = (int) (paintLength * (position+1) / 40);

			if ((msign == 1 && position % 5 == 0) || (msign == -1 && (position+1) % 5 == 0)) {

			if (style instanceof WhiteEInkTheme) {
					// A stripe cell is split into 9 equal slots. The 5 even slots are painted and
					// the 4 odd ones are left in the backdrop colour, which makes the 1 m/s marks
					// stand out without colour.
					stripeX = (getWidth() - LeftEdge - RightEdge) / 9.0f;
            		solidPaint.setColor(color);
					for (int i=0 ; i<5 ; i++)
				    			canvas.drawRect(LeftEdge + (i*2*stripeX), p0, LeftEdge + (i*2*stripeX) + stripeX, p1, solidPaint);
			}
			else {
                solidPaint.setColor(color);
                canvas.drawRect(LeftEdge, p0, getWidth() - RightEdge, p1, solidPaint);
                }
                	}
                    else {
            			solidPaint.setColor(ugcolr);
                        canvas.drawRect(LeftEdge, p0, getWidth() - RightEdge, p1, solidPaint);
                        }
                position++;
            	}

	while (mposit <= mlengt) {
            		int p0 = (paintLength * mposit / 40) + strokeWidth;
            		int p1 = (int) (paintLength * (mposit+1) / 40);
                    // Cleared cells are repainted in the style's primary colour so that no earlier
                    // bar remains in them.
                    solidPaint.setColor(style.colorPrimary);
                        canvas.drawRect(LeftEdge, p0, getWidth() - RightEdge, p1, solidPaint);
            		mposit++;
            	}

            	// The centre line sits one stroke below mid-height for non-negative speeds and two
            	// strokes above it for negative ones.
            	float mcY = (float) (getHeight()/2) + (v < 0 ? strokeWidth * -2 : strokeWidth);
            	canvas.drawLine(0, mcY, getWidth(), mcY, linePaint);

                }   //EINK

	    else {      //NORMAL MODE -----------------------------------------------

	    int LeftEdge = 0;
	    int RightEdge = 0;
	    if (getLeft() != 0) LeftEdge = strokeWidth;
	    if (getRight() != viewport.width) RightEdge = strokeWidth;
            	int paintLength = getHeight() - strokeWidth;
            	// The backdrop and the ordinary cells are both derived from the speed colour. Only
            	// the stripe cells use the raw colour.
            	mycolor = GaugeRenderer.darken(color, 240);
            	int ugcolr = GaugeRenderer.lighten(color, 32);

	if (position <= length) {
            		solidPaint.setColor(mycolor);
                    canvas.drawRect(0, (paintLength * position / 40),
                    getWidth(), (int)(paintLength * (length + 1) / 40) + strokeWidth, solidPaint);
            	}

	if (mposit <= mlengt) {
            solidPaint.setColor(mycolor);
                    canvas.drawRect(0, (paintLength * mposit / 40),
                    getWidth(), (int)(paintLength * (mlengt + 1) / 40) + strokeWidth, solidPaint);
            	}

	    while (position <= length) {
            		int p0 = (paintLength * position / 40) + strokeWidth;
            		int p1 = (int) (paintLength * (position+1) / 40);

			if ((msign == 1 && position % 5 == 0) || (msign == -1 && (position+1) % 5 == 0)) {
            			solidPaint.setColor(color);
                        canvas.drawRect(LeftEdge, p0, getWidth() - RightEdge, p1, solidPaint);
                	}
                    else {
                    	solidPaint.setColor(ugcolr);
                        canvas.drawRect(LeftEdge, p0, getWidth() - RightEdge, p1, solidPaint);
                        }
                position++;		
            	}

	    while (mposit <= mlengt) {
            		int p0 = (paintLength * mposit / 40) + strokeWidth;
            		int p1 = (int) (paintLength * (mposit+1) / 40);
	                solidPaint.setColor(style.colorPrimary);
                    canvas.drawRect(LeftEdge, p0, getWidth() - RightEdge, p1, solidPaint);
            		mposit++;
            	}
	}   //NORMAL 
		
	}

}
