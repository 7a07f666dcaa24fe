package app.terrain;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Measures with a large height limit so that all rows are shown when nested inside another list.
 */
public final class FullHeightExpandableListView extends ExpandableListView {
    public FullHeightExpandableListView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height limit is replaced, so every row is measured. Content taller than
        // 10000 px is cut off.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
