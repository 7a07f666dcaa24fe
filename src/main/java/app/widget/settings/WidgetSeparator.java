/*
 * Base for items placed between settings. createView draws a thin gray bar, and the flag methods
 * answer by subclass: isEditable is true for EmptySeparator and isCollapsed is true for
 * CollapsibleDivider.
 */
package app.widget.settings;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.widget.Widget;

public class WidgetSeparator implements Widget {
    @Override
    public View createView(final WidgetSettingsFragment frag) {
        FragmentActivity activity = frag.X();

        FrameLayout result = new FrameLayout(activity);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These are LinearLayout params, so the margins of 50 above and below take effect inside a
        // LinearLayout parent.
        lp.setMargins(0, 50, 0, 50);
        result.setLayoutParams(lp);

        // With no children the frame is only its padding, 2 above and 2 below, so the bar is 4
        // pixels tall in half-transparent gray.
        result.setPadding(0, 2, 0, 2);
        result.setBackgroundColor(Color.argb(128, 96, 96, 96));

        return result;
    }

    @Override
    public boolean isEditable() {
        return this instanceof EmptySeparator;
    }

    @Override
    public boolean isCollapsed() {
        return this instanceof CollapsibleDivider;
    }

    /**
     * Nothing to refresh here; CollapsibleDivider overrides it.
     */
    @Override
    public void reset(){}

    @Override
    public final boolean isResizable() { return true; }
}
