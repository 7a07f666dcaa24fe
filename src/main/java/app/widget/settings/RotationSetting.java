/*
 * Stores which direction is turned to the top and whether a compass is shown. createView offers a
 * spinner over optionKeys and a checkbox, and each change updates a field and calls
 * notifyListener. Settings are saved as an object with "value" and "showCompass" and can be loaded
 * from that object or from a bare string. getAngle turns the chosen key into an angle taken from
 * the heading, fix, wind or track, or from the active task target.
 */
package app.widget.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class RotationSetting extends WidgetItem {

    /**
     * Parallel to optionTitleRes: spinner position i stands for optionKeys[i], so both arrays must
     * keep the same order and length.
     */
    public final String[] optionKeys = {"NORTH_AT_TOP", "NAVIGATION_AT_TOP", "BEARING_AT_TOP", "HEADING_AT_TOP", "WIND_AT_TOP", "TRAVEL_DIRECTION_AT_TOP"};
    public final int[] optionTitleRes = {R.string.widgetSettingsRotationNorthAtTop, R.string.widgetSettingsRotationNavigationTargetAtTop, R.string.widgetSettingsRotationBearingAtTop, R.string.widgetSettingsRotationHeadingAtTop, R.string.widgetSettingsRotationWindAtTop, R.string.widgetSettingsRotationTravelDirAtTop};
    public String value;
    public boolean showCompass;

    public RotationSetting() {
        super("rotation");
        value = "NORTH_AT_TOP";
        showCompass = false;
    }

    @Override
    public final View createView(final WidgetSettingsFragment frag) {
        Context activity = frag.X();

        String[] items = new String[this.optionTitleRes.length];
        for (int i = 0; i < this.optionTitleRes.length; i++) {
            // Labels are built in optionTitleRes order, so each spinner row matches the key at the
            // same index.
            items[i] = activity.getString(this.optionTitleRes[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // An unknown value lands on NORTH_AT_TOP through indexOfKey.
        int i = indexOfKey(this.value);
        AppCompatSpinner spinner = new AppCompatSpinner(activity, null);
        spinner.setPromptId(R.string.widgetSettingsRotation);
        spinner.setAdapter(adapter);
        spinner.setSelection(i);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                value = optionKeys[position];
                notifyListener();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The local checkbox shares its name with the field; the listener writes the field through
        // this.
        AppCompatCheckBox showCompass = new AppCompatCheckBox(activity, null);
        showCompass.setText(R.string.widgetSettingsRotationShowCompass);
        showCompass.setChecked(this.showCompass);
        showCompass.setOnCheckedChangeListener((button, isChecked) -> {
            this.showCompass = isChecked;
            notifyListener();
        });

        LinearLayout result = new LinearLayout(activity);
        result.setOrientation(LinearLayout.VERTICAL);
        result.addView(spinner);
        result.addView(showCompass);

        return result;
    }

    @Override
    public final void loadSettings(JsonElement e) {
        try {
            // Two stored forms are read: a bare string, and the object that saveSettings writes.
            if (e instanceof JsonPrimitive) {
                // A plain value holds only the rotation; the compass is shown unless north is at top.
                this.value = this.optionKeys[this.indexOfKey(e.getAsString())];
                this.showCompass = !this.value.equals("NORTH_AT_TOP");
            } else {
                JsonObject obj = e.getAsJsonObject();
                // For example, {"value":"WIND_AT_TOP","showCompass":true} restores both fields,
                // and an unknown key becomes NORTH_AT_TOP.
                this.value = this.optionKeys[this.indexOfKey(obj.get("value").getAsString())];
                this.showCompass = obj.get("showCompass").getAsBoolean();
            }
        } catch (Throwable th) {
            Logger.logErrorWithException("WSSpinner(): Cannot load widget settings", th);
            // Only the rotation is reset here, and showCompass keeps what it held. If the
            // showCompass entry is missing, the value set on the line before is replaced by
            // NORTH_AT_TOP.
            this.value = "NORTH_AT_TOP";
        }
    }
    @Override
    public final JsonElement saveSettings() {
        JsonObject result = new JsonObject();
        result.addProperty("value", this.value);
        result.add("showCompass", new JsonPrimitive(Boolean.valueOf(this.showCompass)));
        return result;
    }

    /**
     * Returns the key's position, or else that of NORTH_AT_TOP, or else 0, so lookups into
     * optionKeys stay in range.
     */
    public final int indexOfKey(final String key) {
        for (int i = 0; i < this.optionKeys.length; i++)
            if (this.optionKeys[i].equals(key))
                return i;

        // Find the default value.
        for (int i = 0; i < this.optionKeys.length; i++)
            if (this.optionKeys[i].equals("NORTH_AT_TOP"))
                return i;

        return 0;
    }

    public final double getAngle(FixProcessor fp) {
        // Most cases negate the chosen direction: a heading of 90 gives -90 and a track direction
        // of 270 gives -270. NORTH_AT_TOP and any unknown key give 0.
        switch (this.value) {
            case "HEADING_AT_TOP": return -fp.getHeading();
            case "NAVIGATION_AT_TOP": TaskNavigation nav = TaskManager.active.target;
                // With no target the angle is 0, the same as north at top.
                return (nav != null) ? -nav.optimalCourse : 0;
            case "BEARING_AT_TOP":
                SensorsLocation gpsData = fp.getCurrentFix();
                // Without a current fix the angle is 0.
                return (gpsData != null) ? -gpsData.bearingGps : 0;
            // Subtracted from 180 rather than negated: a wind direction of 30 gives 150.
            case "WIND_AT_TOP": return 180.0 - fp.windEstimator.getWind().direction;
            case "TRAVEL_DIRECTION_AT_TOP": return -fp.track.direction;
            default: return 0;
        }
    }
}
