/*
 * Checkbox setting fixed to the "headless" key, its label string, 0 and false.
 */
package app.widget.settings;

import org.sollerel.BelraRo.R;

public final class HeadlessWidget extends CheckBoxSetting {
    public HeadlessWidget() {
        super(R.string.widgetSettingsGlideHeadless, 0, "headless", false);
    }
}
