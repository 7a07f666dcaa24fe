/*
 * Holds one boolean setting shown as a checkbox, stored as a JSON boolean and restored with a
 * fallback to the constructor's value. createView builds the checkbox, keeps it in checkBox, and
 * on each user toggle writes checked and then calls notifyListener. applyLabel and
 * setCheckboxEnabled act on that field, so they need createView to have run first.
 */
package app.widget.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public class CheckBoxSetting extends WidgetItem {

    /**
     * Set only by createView; null until then.
     */
    public AppCompatCheckBox checkBox;

    public final int labelRes;
    /**
     * Kept apart from checked so that a failed load can return to the value given at construction.
     */
    public final boolean defaultChecked;
    public boolean checked;

    public CheckBoxSetting(int labelRes, int style, String name, boolean checked) {
        super(name, style);
        this.labelRes = labelRes;
        this.defaultChecked = checked;
        this.checked = checked;
    }

    @Override
    public void loadSettings(JsonElement e) {
        try {
            // A JSON value that is not a boolean throws here, and the catch then restores
            // defaultChecked.
            this.checked = e.getAsBoolean();
        } catch (Throwable th) {
            Logger.logErrorWithException("WSCheckBox(): Cannot load widget settings", th);
            this.checked = this.defaultChecked;
        }
    }

    @Override
    public final JsonElement saveSettings() {
        return new JsonPrimitive(Boolean.valueOf(this.checked));
    }

    @Override
    public final View createView(final WidgetSettingsFragment frag) {
        Context context = frag.Y();
        checkBox = new AppCompatCheckBox(context, null);
        applyLabel();
        // The state is set before the listener is attached, so showing the stored value does not
        // call notifyListener.
        checkBox.setChecked(this.checked);
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            this.checked = isChecked;
            notifyListener();
        });
        // isToggleable is read once here; later changes go through setCheckboxEnabled.
        checkBox.setEnabled(this.isToggleable());
        // Any style other than 0 puts the checkbox in a row beside the layout that createLayout
        // builds.
        if (this.style == 0) {
            // Just a single checkbox.
            return this.checkBox;
        }
        RelativeLayout indentedLayout = this.createLayout(frag);

        // Show the checkbox and the other controls in a horizontal row
        LinearLayout result = new LinearLayout(frag.Y());
        result.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object serves both children, so each keeps its own wrapped size and is
        // centred vertically in the row.
        lp.gravity = Gravity.CENTER_VERTICAL;
        result.addView(this.checkBox, lp);
        result.addView(indentedLayout, lp);
        return result;
    }

    public boolean getChecked() {
        return checked;
    }

    /** The same state, under the name some widgets read it. */
    public boolean getValue() {
        return checked;
    }

    public boolean isToggleable() {
        return true;
    }

    public void applyLabel() {
        this.checkBox.setText(this.labelRes);
    }

    public final void setCheckboxEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
    }

}
