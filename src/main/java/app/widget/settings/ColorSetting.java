/*
 * Lets the user pick a color for a widget. The row shows a label and a 100 by 100 px
 * ColorPanelView swatch, and a click on the row goes to ViewClickHandler with this item attached.
 * As the ColorPickerDialogListener, onColorSelected stores the chosen color, repaints the swatch
 * and notifies the listener. The color is saved as a single JSON integer. For localized settings
 * the label comes from ProLabel, and getColor falls back to defaultColor while the AppConfig
 * feature is off.
 */
package app.widget.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ProLabel;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

import app.ui.clicks.ViewClickHandler;

public final class ColorSetting extends WidgetItem implements ColorPickerDialogListener {

    public final int defaultColor;
    public final int labelRes;
    public ColorPanelView colorPanel;
    public int color;
    public final boolean localized;

    public ColorSetting(int labelRes, int defaultColor, String id, boolean localized) {
        super(id);
        this.defaultColor = defaultColor;
        this.labelRes = labelRes;
        this.color = defaultColor;
        this.localized = localized;
    }

    @Override
    public View createView(WidgetSettingsFragment frag) {
        FragmentActivity act = frag.requireActivity();
        RelativeLayout layout = new RelativeLayout(act);

        TextView label = new TextView(act);

        if (localized) {
            label.setText(ProLabel.get(act, labelRes, false));
        } else {
            label.setText(labelRes);
        }

        RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpLabel.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(label, lpLabel);

        colorPanel = new ColorPanelView(act, null);
        // The swatch starts with getColor, not color, so a localized setting shows the default
        // color while the feature is disabled.
        colorPanel.setColor(getColor());
        RelativeLayout.LayoutParams lpPanel = new RelativeLayout.LayoutParams(100, 100);
        lpPanel.setMargins(0, 0, 20, 0);
        lpPanel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(colorPanel, lpPanel);

        layout.setOnClickListener(new ViewClickHandler(this, 14, act));

        return layout;
    }

    @Override
    public void loadSettings(JsonElement el) {
        try {
            // A JSON null or any non-numeric element throws here, and the color resets to the
            // default.
            color = el.getAsInt();
        } catch (Throwable e) {
            Logger.logErrorWithException("WSColor(): Cannot load widget settings", e);
            color = defaultColor;
        }
    }

    @Override
    public JsonElement saveSettings() {
        // Writes the raw field rather than getColor, so a color chosen earlier survives saving
        // while the feature is disabled.
        return new JsonPrimitive(color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    // the stored color applies only while the feature is enabled
    public final int getColor() {
        // Non-localized settings skip the feature check and always return the stored color.
        boolean isToggleable = true;
        if(localized) {
            isToggleable = AppConfig.isFeatureEnabled(false);
        }
        return isToggleable ? color : defaultColor;
    }

    @Override
    public void onColorSelected(int dialogId, int newColor) {
        color = newColor;
        // colorPanel is only assigned in createView, so the dialog must come from a view that
        // createView built.
        colorPanel.setColor(color);
        notifyListener();
    }
}
