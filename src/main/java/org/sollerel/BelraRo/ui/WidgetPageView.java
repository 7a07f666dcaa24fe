/*
 * View group that shows one widget page and adds each of the page's widgets as a child at
 * construction. Measuring gives each widget an exact size from its grid edges, converted through
 * its viewport. The group itself takes the fixed screen width and height. Placement is left to
 * each widget's applyGrid.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.WidgetPage;

public final class WidgetPageView extends ViewGroup
{
    public final ScreenMetrics dimensions;
    public final WidgetPage page;

    public WidgetPageView(Context context, ScreenMetrics geometry, WidgetPage page)
    {
        super(context);
        this.dimensions = geometry;
        this.page = page;
        // Children keep the order of the page's widget list.
        for (BaseWidget w : page.widgets)
            addView(w);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children that are not BaseWidget are neither measured nor placed here.
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof BaseWidget)
                ((BaseWidget) getChildAt(i)).applyGrid();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View v = getChildAt(i);
            if (v instanceof BaseWidget)
            {
                BaseWidget w = (BaseWidget) v;
                // Width is the scaled distance between the right and left grid edges: edges
                // scaling to 120 and 40 give 80 pixels.
                int ww = w.viewport.toScaledX(w.gridRight) - w.viewport.toScaledX(w.gridLeft);
                int wh = w.viewport.toScaledY(w.gridBottom) - w.viewport.toScaledY(w.gridTop);
                w.measure(MeasureSpec.makeMeasureSpec(ww, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(wh, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(dimensions.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dimensions.height, MeasureSpec.EXACTLY));
    }

    public WidgetPage getPage()
    {
        return page;
    }
}
