/*
 * Draws a red diagonal line from the top-left corner to the bottom-right corner over whatever the
 * base widget draws.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.sollerel.BelraRo.widget.BaseWidget;

public class WWindPoints  extends BaseWidget{

    public WWindPoints(Context context) {
        super(context, 10, 10);
    }

    @Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Changes the style's shared stroke paint directly, so its red color and width stay set
		// after this draw.
		Paint p = style.strokePaint;
	    p.setColor(Color.RED);
	    p.setStrokeWidth(style.strokeUnit*0.6f);
		canvas.drawLine(0,0, getWidth(), getHeight(), p);
		canvas.drawLine(0,0, getWidth(), getHeight(), p);

	}


}
