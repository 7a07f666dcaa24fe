/*
 * Holds a map-scale setting: an integer zoom clamped to minZoom..maxZoom, plus an optional auto
 * flag that takes over from the manual value. createView builds a label, an optional auto checkbox
 * and an inverted seek bar. AutoCheckListener and ZoomSeekBarListener write back into the public
 * auto and zoom fields, call updateLabel and then notifyListener. loadSettings and saveSettings
 * move the two values through a JSON object with "value" and "auto" keys.
 */
package app.widget.settings;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.map.MapScale;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class MapZoomWidget extends WidgetItem {
    public boolean auto;
    public final boolean autoAllowed;
    public final int autoLabelRes;
    public final int defaultZoom;
    public final boolean hasAuto;
    public final int maxZoom;
    public final int minZoom;
    public int zoom;
    public MapZoomWidget(final String s, final int minZoom, final int maxZoom, final int zoom, final boolean hasAuto, final boolean autoAllowed, final int autoLabelRes) {
        super(s);
        this.hasAuto = hasAuto;
        this.autoAllowed = autoAllowed;
        this.defaultZoom = zoom;
        this.zoom = zoom;
        // Auto starts on only when the widget both offers auto and allows it by default. Otherwise
        // the manual zoom applies from the start.
        this.auto = (autoAllowed && hasAuto);
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.autoLabelRes = autoLabelRes;
    }
    @Override
    public final View createView(final WidgetSettingsFragment widgetSettingsFragment) {
        final FragmentActivity activity = widgetSettingsFragment.X();
        final TextView textView = new TextView(activity);
        final SeekBar seekBar = new SeekBar(activity);
        this.updateLabel(activity, textView);
        AppCompatCheckBox checkBox;
        if (this.hasAuto) {
            checkBox = new AppCompatCheckBox(activity, null);
            checkBox.setText(this.autoLabelRes);
            checkBox.setChecked(this.auto);
            checkBox.setOnCheckedChangeListener(new AutoCheckListener(this, seekBar, activity, textView));
        }
        else {
            checkBox = null;
        }
        // The bar runs from 0 to the size of the range. Progress is maxZoom minus zoom, so higher
        // zoom values sit to the left. With min 5, max 15 and zoom 12, the maximum is 10 and the
        // progress is 3.
        seekBar.setMax(this.maxZoom - this.minZoom);
        // Progress is set before the listener is attached, so this initial position does not
        // trigger a zoom write or a notification.
        seekBar.setProgress(this.maxZoom - this.zoom);
        seekBar.setPadding(20, 0, 20, 0);
        // Without auto support the bar is always usable. With it, the bar is disabled while auto
        // is on.
        seekBar.setEnabled(!this.hasAuto || !this.auto);
        seekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this, activity, textView, 0));
        final LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        linearLayout.addView(textView);
        if (this.hasAuto) {
            linearLayout.addView(checkBox);
        }
        linearLayout.addView(seekBar);
        return linearLayout;
    }
    @Override
    public final void loadSettings(final com.google.gson.JsonElement json) {
        try {
            final com.google.gson.JsonObject jsonObject = (com.google.gson.JsonObject)json;
            this.zoom = jsonObject.get("value").getAsInt();
            // When hasAuto is false, the && stops the "auto" key from being read, so it may be
            // absent. When hasAuto is true and the key is missing, get returns null and the call
            // throws.
            this.auto = (this.hasAuto && jsonObject.get("auto").getAsBoolean());
            // Stored values outside the range are clamped. With min 5 and max 15, a stored 3 loads
            // as 5 and a stored 20 as 15.
            if (this.zoom < this.minZoom) {
                this.zoom = this.minZoom;
            }
            if (this.zoom > this.maxZoom) {
                this.zoom = this.maxZoom;
            }
        }
        catch (Throwable t) {
            Logger.logErrorWithException("WSMapZoom(): Cannot load widget settings", t);
            // Any failure, including a non-object element or a missing key, resets both fields to
            // their defaults, even if the zoom was already read.
            this.zoom = this.defaultZoom;
            this.auto = (this.hasAuto && this.autoAllowed);
        }
    }
    @Override
    public final com.google.gson.JsonElement saveSettings() {
        final com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("value", this.zoom);
        // The flag is boxed so it can be wrapped as a JSON boolean under "auto", next to the
        // integer "value".
        final Boolean autoValue = this.auto;
        com.google.gson.JsonElement autoElement;
        if (autoValue == null) {
            autoElement = com.google.gson.JsonNull.INSTANCE;
        }
        else {
            autoElement = new com.google.gson.JsonPrimitive(autoValue);
        }
        jsonObject.add("auto", autoElement);
        return jsonObject;
    }
    public final void updateLabel(final Activity activity, final TextView textView) {
        // In auto mode the label shows the auto caption instead of the scale name for the current
        // zoom.
        if (this.auto) {
            textView.setText(String.format("%s: %s", new Object[] { activity.getString(R.string.widgetSettingsMapScale), activity.getString(this.autoLabelRes) }));
        }
        else {
            textView.setText(String.format("%s: %s", new Object[] { activity.getString(R.string.widgetSettingsMapScale), MapScale.label(this.zoom) }));
        }
    }
}
