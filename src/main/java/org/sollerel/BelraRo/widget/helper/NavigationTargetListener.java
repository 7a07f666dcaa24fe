package org.sollerel.BelraRo.widget.helper;

import app.widget.settings.NavigationTarget;

import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

/**
 * Listens to the navigation target choice of a map's navigation overlay: the bracket and
 * navigation line options only apply while a target is shown.
 */
public final class NavigationTargetListener implements WidgetUpdateListener {
    public final NavigationWidgetRenderer renderer;

    public NavigationTargetListener(NavigationWidgetRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onChanged(WidgetItem widget) {
        // Runs on any change; the widget argument is not read. NONE disables both checkboxes, and
        // any other target enables them.
        boolean shown = renderer.navTargetSetting.name2 != NavigationTarget.NONE;
        renderer.useBracketsSetting.setCheckboxEnabled(shown);
        renderer.navLineSetting.setCheckboxEnabled(shown);
    }
}
