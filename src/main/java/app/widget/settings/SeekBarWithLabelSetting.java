/*
 * Integer setting from 0 to 100, edited with a seek bar in steps of divisor and labelled from a
 * string resource. When canDisable is set and AppConfig.isUnlocked(false) returns false, the
 * controls are disabled, and getValue, the label and saveSettings use defaultValue in place of
 * value. createView must run before setLabel or setControlsEnabled, since those read tv or
 * seekbar.
 */
package app.widget.settings;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ProLabel;
import org.sollerel.BelraRo.config.SeekBarListener;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;

public final class SeekBarWithLabelSetting extends org.sollerel.BelraRo.widget.WidgetItem {
    public final int defaultValue;
    public int value;
    public final int textRes;
    public final boolean canDisable;
    public TextView tv;
    public SeekBar seekbar;
    public final int divisor;

    /**
     * str is the setting name, i the label resource, z sets canDisable, i2 is the step divisor and
     * i3 is both the starting value and the default.
     */
    public SeekBarWithLabelSetting(String str, int i, boolean z, int i2, int i3) {
        super(str);
        this.defaultValue = i3;
        this.value = i3;
        this.textRes = i;
        this.canDisable = z;
        this.divisor = i2;
    }

    @Override // org.sollerel.BelraRo.widget.WidgetItem
    public final View createView(WidgetSettingsFragment widgetSettingsFragment) {
        Intrinsics.checkNotNullParameter(widgetSettingsFragment, "frag");
        FragmentActivity fragmentActivityX = widgetSettingsFragment.X();
        // tv is created before setLabel, which throws while tv is null.
        this.tv = new TextView(fragmentActivityX);
        setLabel(fragmentActivityX, getValue());
        SeekBar seekBar = new SeekBar(fragmentActivityX);
        this.seekbar = seekBar;
        // The bar counts steps, not values: divisor 5 gives 20 positions, and a value of 37 starts
        // at step 7 because integer division drops the remainder. divisor must not be 0.
        seekBar.setMax(100 / this.divisor);
        SeekBar seekBar2 = this.seekbar;
        if (seekBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekbar");
            throw null;
        }
        seekBar2.setProgress(getValue() / this.divisor);
        SeekBar seekBar3 = this.seekbar;
        if (seekBar3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekbar");
            throw null;
        }
        seekBar3.setPadding(20, 0, 20, 0);
        SeekBar seekBar4 = this.seekbar;
        if (seekBar4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekbar");
            throw null;
        }
        seekBar4.setOnSeekBarChangeListener(new SeekBarListener(this, fragmentActivityX, 2));
        boolean z = true;
        // Uses the same lock test as getValue and setControlsEnabled, and disables both the bar
        // and its label.
        if (this.canDisable && !AppConfig.isUnlocked(false)) {
            z = false;
        }
        SeekBar seekBar5 = this.seekbar;
        if (seekBar5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekbar");
            throw null;
        }
        seekBar5.setEnabled(z);
        TextView textView = this.tv;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv");
            throw null;
        }
        textView.setEnabled(z);
        LinearLayout linearLayout = new LinearLayout(fragmentActivityX);
        linearLayout.setOrientation(1);
        TextView textView2 = this.tv;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv");
            throw null;
        }
        linearLayout.addView(textView2);
        SeekBar seekBar6 = this.seekbar;
        if (seekBar6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekbar");
            throw null;
        }
        linearLayout.addView(seekBar6);
        return linearLayout;
    }

    @Override // org.sollerel.BelraRo.widget.WidgetItem
    public final void loadSettings(JsonElement element) {
        Intrinsics.checkNotNullParameter(element, "el");
        try {
            // With the lock off, the value is clamped into 0 to 100, so 130 loads as 100 and -5
            // loads as 0.
            this.value = element.getAsInt();
            if (getValue() < 0) {
                this.value = 0;
            }
            if (getValue() > 100) {
                this.value = 100;
            }
        } catch (Throwable th) {
            // On failure value keeps what it held, which is the constructor's default if nothing
            // was loaded before.
            Logger.logErrorWithException("WSBackgroundTransparency(): Cannot load widget settings", th);
        }
    }

    /**
     * While locked this gives defaultValue and only reads value, leaving it unchanged.
     */
    public final int getValue() {
        if (this.canDisable && !AppConfig.isUnlocked(false)) {
            return this.defaultValue;
        }
        return this.value;
    }

    public final void setControlsEnabled(boolean z) {
        // Does nothing while locked, so a locked setting stays disabled whatever is passed.
        if (!this.canDisable || AppConfig.isUnlocked(false)) {
            SeekBar seekBar = this.seekbar;
            if (seekBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekbar");
                throw null;
            }
            seekBar.setEnabled(z);
            TextView textView = this.tv;
            if (textView != null) {
                textView.setEnabled(z);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tv");
                throw null;
            }
        }
    }

    public final void setLabel(Activity activity, int i) {
        TextView textView = this.tv;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv");
            throw null;
        }
        CharSequence label;
        // The value fills the resource's format argument; settings with canDisable pass the result
        // through ProLabel.get, and others show it as it is.
        if (this.canDisable) {
            String string = activity.getString(this.textRes, Integer.valueOf(i));
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(textRsc, value)");
            label = ProLabel.get(activity, string, false);
        } else {
            label = activity.getString(this.textRes, Integer.valueOf(i));
        }
        textView.setText(label);
    }

    @Override // org.sollerel.BelraRo.widget.WidgetItem
    public final JsonElement saveSettings() {
        // Writes getValue, so a locked setting saves defaultValue instead of the value it loaded.
        return new JsonPrimitive(Integer.valueOf(getValue()));
    }
}
