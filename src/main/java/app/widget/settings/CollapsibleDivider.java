/*
 * Section header that hides or shows the views in children when tapped. createView inflates the
 * named divider and wires a click to flip expanded and call reset, which sets the toggle glyph and
 * each child's visibility. reset reads toggleView, so it must follow createView.
 */
package app.widget.settings;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;

public final class CollapsibleDivider extends WidgetSeparator {

    public final ArrayList<View> children = new ArrayList<>();
    /**
     * Starts collapsed; children added later keep their own visibility until reset runs.
     */
    public boolean expanded = false;
    public final int titleRes;
    public TextView toggleView;

    public CollapsibleDivider(int titleRes) {
        super();
        this.titleRes = titleRes;
    }

    @Override
    public final View createView(WidgetSettingsFragment frag) {
        View result = frag.l().inflate(R.layout.ws_divider_named, null);
        TextView textView = result.findViewById(R.id.title);
        textView.setText(titleRes);
        toggleView = result.findViewById(R.id.toggle);
        toggleView.setVisibility(View.VISIBLE);
        result.setOnClickListener(v -> {
            expanded = !expanded;
            reset();
        });
        return result;
    }

    @Override
    public final void reset() {
        if (expanded) {
            toggleView.setText("\u2013");
            for (View v: children)
                v.setVisibility(View.VISIBLE);
        } else {
            toggleView.setText("+");
            // GONE rather than INVISIBLE, so hidden rows take no space.
            for (View v: children)
                v.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean isEditable() {
        // Overrides the separator rule, which would report false for this class.
        return true;
    }
}
