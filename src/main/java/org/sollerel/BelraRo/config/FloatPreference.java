/*
 * A preference that holds one float and reads its title, default, decimal count, range, limit
 * display and unit from XML attributes. Every constructor runs readAttributes, which sets value to
 * the default before onSetInitialValue restores any persisted float. A click opens
 * FloatPreferenceDialog, with the allowed range as its message when requested. persistValue lets
 * other classes store a float through the protected persistFloat.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.res.Resources;
import androidx.preference.Preference;
import android.util.AttributeSet;

import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.Unit;

public class FloatPreference extends Preference implements Preference.OnPreferenceClickListener {
    public float defaultValue = 0;
    public float value = 0;
    public Unit unit;

    public String dialogTitle = null;
    public int decimals = 0;
    public float min = 0;
    /**
     * With no max attribute, the upper bound is Float.MAX_VALUE and so has no practical limit.
     */
    public float max = Float.MAX_VALUE;
    public boolean showLimits = false;

    public final void readAttributes(Context context, AttributeSet attrs) {
        AttributeSet as = attrs;
        setOnPreferenceClickListener(this);

        if (as != null) {
            try {
                // The dialog title is looked up as a string resource first. When the attribute is
                // not a resource, the lookup gets -1 and getString throws NotFoundException, so
                // the literal attribute text is used instead.
                dialogTitle = context.getString(as.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogTitle", -1));
            } catch (Resources.NotFoundException ignored) {
                dialogTitle = as.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogTitle");
            }
            // Without a dialogTitle attribute, the same two-step lookup falls back to
            // android:title.
            if (dialogTitle == null) {
                try {
                    dialogTitle = context.getString(as.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", -1));
                } catch (Resources.NotFoundException ignored) {
                    dialogTitle = as.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
                }
            }

            defaultValue = as.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
            // decimals, min, max, show_limits and unit are read with a null namespace, so XML
            // gives them without any prefix.
            decimals = as.getAttributeIntValue(null, "decimals", 0);
            String minValue = as.getAttributeValue(null, "min");
            min = 0;
            if (minValue != null) {
                try {
                    // Commas become points, so "0,5" parses as 0.5; text that cannot be parsed
                    // leaves min at 0.
                    min = Float.parseFloat(minValue.replace(',', '.'));
                } catch (NumberFormatException ignored) {
                }
            }
            String maxValue = as.getAttributeValue(null, "max");
            max = Float.MAX_VALUE;
            if (maxValue != null) {
                try {
                    max = Float.parseFloat(maxValue.replace(',', '.'));
                } catch (NumberFormatException ignored) {
                }
            }
            showLimits = as.getAttributeBooleanValue(null, "show_limits", false);
            String unitName = as.getAttributeValue(null, "unit");
            unit = null;
            // An unknown unit name leaves unit null, and then no unit label is shown.
            if ((unitName != null) && Unit.registry.containsKey(unitName)) {
                unit = Unit.registry.get(unitName);
            }
        }
        // With null attrs, every field keeps its initializer, so value starts at 0.
        value = defaultValue;
    }

    public final String formatValue(float f) {
        // With decimals 2 the pattern is "%.2f", so 3.14159 gives "3.14". The English locale
        // always gives a point as the decimal separator.
        return String.format(Locale.ENGLISH, "%." + decimals + "f", f);
    }

    public FloatPreference(Context context) {
        super(context);
        this.readAttributes(context, null);
    }

    public FloatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public FloatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(context, attrs);
    }

    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        try {
        // getPersistedFloat throws ClassCastException when the key holds another type; value then
        // falls back to defaultValue.
        if (this.isPersistent()) {
            value = getPersistedFloat(this.defaultValue);
        } } catch (ClassCastException e) {
            value = this.defaultValue;
        }
        if (this.isPersistent()) {
            // When not restoring, the framework's defaultValue argument must be a Float or the
            // cast throws. The field value keeps what was set above.
            persistFloat(restorePersistedValue ? value : ((Float)defaultValue).floatValue());
        }
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        FloatPreferenceDialog d = new FloatPreferenceDialog(this, getContext());
        String t = dialogTitle != null ? dialogTitle : "";
        if (showLimits) {
            // With min 0, max 10, decimals 1 and unit label "m", this reads as the range label,
            // then ": 0.0 – 10.0 m".
            String msg = String.format("%s: %s \u2013 %s%s",
                    AppConfig.getString(R.string.prefAllowedRange),
                    formatValue(min),
                    formatValue(max),
                    unit != null ? " " + unit.label : "");
            d.setMessage(msg);
        }
        if (!t.isEmpty()) {
            d.setTitle(t);
        }
        d.show();
        // Returning false reports the click as not handled.
        return false;
    }

    // Lets code outside this class store a value through the protected persistFloat.
    public static void persistValue(FloatPreference preference, float f) {
        preference.persistFloat(f);
    }
}
