/*
 * A separator that draws nothing, just an empty View, and that WidgetSeparator.isEditable reports
 * as editable.
 */
package app.widget.settings;

import android.view.View;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;

public final class EmptySeparator extends WidgetSeparator {
    @Override
    public final View createView(final WidgetSettingsFragment frag) {
        return new View(frag.Y());
    }
}
