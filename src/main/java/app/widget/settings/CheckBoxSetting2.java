package app.widget.settings;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.JsonElement;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ProLabel;

/**
 * Checkbox setting gated by a feature flag in {@link AppConfig}.
 * Cannot be set to true, if the corresponding value in {@link AppConfig} is set to false.
 */
public final class CheckBoxSetting2 extends CheckBoxSetting {

    /**
     * The first option, with no help text.
     */
    public CheckBoxSetting2()
    {
        super(R.string.widgetSettingsShowRainRadar, 0, "mapWidget_showRainRadar", false);
    }

    /**
     * The int argument only selects this second option; its value is not used.
     */
    public CheckBoxSetting2(int ignore)
    {
        super(R.string.widgetSettingsKK7Timed, R.string.widgetSettingsKK7TimedHelp, "mapWidget_KK7timed", false);
    }

    @Override
    public final void applyLabel() {
        AppCompatCheckBox box = checkBox;
        box.setText(ProLabel.get(box.getContext(), labelRes, false));
    }

    @Override
    public final void loadSettings(JsonElement el) {
        super.loadSettings(el);
        // Clears a loaded true while the feature is disabled, so a stored value cannot switch the
        // option on.
        checked &= isToggleable();
    }

    @Override
    public final boolean isToggleable() {
        return AppConfig.isFeatureEnabled(false);
    }
}
