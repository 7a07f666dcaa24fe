/*
 * Scroll view whose height is capped at a third of the display height, read once in the
 * constructor.
 */
package org.sollerel.BelraRo.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView
{
    public final int maxHeight;

    public MaxHeightScrollView(Activity activity)
    {
        super(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division: a 1920-pixel display gives a 640-pixel cap.
        maxHeight = dm.heightPixels / 3;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only a larger offered height is replaced, and with AT_MOST, so shorter content can still
        // measure smaller; smaller specs pass through unchanged.
        int hspec = View.MeasureSpec.getSize(heightMeasureSpec) > maxHeight ? View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, hspec);
    }
}
