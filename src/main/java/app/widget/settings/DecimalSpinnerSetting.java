/*
 * Lets the user pick one option from a spinner and stores the chosen option's key as a JSON
 * string. labels and keys are parallel arrays: the spinner shows labels, and a selected position i
 * becomes keys[i], so both must keep the same order. indexOfKey maps a stored key back to a
 * position, falling back to the default key and then to 0, and both loading and createView rely on
 * it.
 */
package app.widget.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class DecimalSpinnerSetting extends WidgetItem {
    public final int labelRes;
    public final String[] labels;
    public final String[] keys;
    public final String defaultKey;
    public String value;

    /**
     * Preset for decimals with a fixed setting name, label resource and default key "0"; each
     * label resource id is turned into text through AppConfig.getLabel, giving one label per id.
     */
    public DecimalSpinnerSetting(int[] labels, String[] keys) {
        super("_decimals");
        this.labelRes = R.string.wFLDecimals;
        this.keys = keys;
        this.defaultKey = "0";
        this.value = this.defaultKey;
        String[] newLabels = new String[labels.length];
        for (int i = 0; i < newLabels.length; i++) {
            newLabels[i] = AppConfig.getLabel(labels[i]);
        }
        this.labels = newLabels;
    }

    @Override
    public final void loadSettings(JsonElement e) {
        try {
            // An unknown stored key does not throw, because indexOfKey falls back: with keys
            // {"0","1","2"} a stored "7" gives index 0 and value "0".
            this.value = this.keys[this.indexOfKey(e.getAsString())];
        } catch (Throwable th) {
            Logger.logErrorWithException("WSSpinner(): Cannot load widget settings", th);
            this.value = this.defaultKey;
        }
    }

    @Override
    public final JsonElement saveSettings() {
        return new JsonPrimitive(this.value);
    }

    @Override
    public final View createView(final WidgetSettingsFragment frag) {
        FragmentActivity activity = frag.X();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, this.labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final TextView labelView = new TextView(activity);
        labelView.setText(this.labelRes);
        final AppCompatSpinner spinner = new AppCompatSpinner(activity, null);
        spinner.setPromptId(this.labelRes);
        spinner.setAdapter(adapter);
        // The stored key picks the starting row through the same fallback as loading.
        spinner.setSelection(this.indexOfKey(this.value));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes keys directly, so labels must not outnumber keys.
                value = keys[position];
                notifyListener();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        LinearLayout result = new LinearLayout(activity);
        result.setOrientation(LinearLayout.VERTICAL);
        result.addView(labelView);
        result.addView(spinner);
        return result;
    }

    /**
     * Looks up key first, then defaultKey, then gives 0, so the result is a valid index whenever
     * keys is non-empty.
     */
    public final int indexOfKey(final String key) {
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i].equals(key)) {
                return i;
            }
        }
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i].equals(this.defaultKey)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * General form: the caller supplies ready label strings, which are used as given.
     */
    public DecimalSpinnerSetting(String name, int labelRes, String[] labels, String[] keys, String defaultKey) {
        super(name);
        this.labelRes = labelRes;
        this.keys = keys;
        this.defaultKey = defaultKey;
        this.value = defaultKey;
        this.labels = labels;
    }

    /** The key of the option chosen. */
    public final String getValue() {
        return value;
    }
}
