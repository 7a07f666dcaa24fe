/*
 * Draws a text view's laid-out text turned a quarter turn. It measures with width and height
 * swapped, so the view is as tall as the text is long. The constructor fixes the reading direction
 * once, from the gravity.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text runs vertically (top to bottom; bottom to top when its gravity is
 * BOTTOM), e.g. the unit label beside the vertical sliders of the sound settings.
 */
public class VerticalTextView extends AppCompatTextView {
    private final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gravity = getGravity();
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // The vertical gravity is replaced by TOP, keeping the horizontal part; the BOTTOM
            // choice lives on only in topDown.
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // The base class's onDraw is not called, so the text colour and drawable state are put on
        // the paint here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        canvas.save();
        if (topDown) {
            // Shifting by the width and turning 90 degrees makes text read top to bottom; the
            // other branch shifts by the height and turns -90 degrees, so text reads bottom to
            // top.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        // Moves the text in by the padding before the layout is drawn.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
