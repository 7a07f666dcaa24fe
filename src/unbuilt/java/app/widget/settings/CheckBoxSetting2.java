package app.widget.settings;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.gms.internal.mlkit_vision_barcode.za_2;
import com.google.gson.JsonElement;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

/**
 * Checkbox setting gated by a feature flag in {@link AppConfig}.
 * Cannot be set to true, if the corresponding value in {@link AppConfig} is set to false.
 */
public final class CheckBoxSetting2 extends CheckBoxSetting {

    public CheckBoxSetting2()
    {
        super(R.string.widgetSettingsShowRainRadar, 0, "mapWidget_showRainRadar", false);
    }

    public CheckBoxSetting2(int ignore)
    {
        super(R.string.widgetSettingsKK7Timed, R.string.widgetSettingsKK7TimedHelp, "mapWidget_KK7timed", false);
    }

    @Override
    public final void applyLabel() {
        AppCompatCheckBox box = checkBox;
        box.setText(za_2.c(box.getContext(), labelRes, false));
    }

    @Override
    public final void loadSettings(JsonElement el) {
        super.loadSettings(el);
        checked &= isToggleable();
    }

    @Override
    public final boolean isToggleable() {
        return AppConfig.isFeatureEnabled(false);
    }
}
