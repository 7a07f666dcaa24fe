package org.sollerel.BelraRo.config;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The float setting of the framework settings screen (the glider page of the first-run wizard,
 * ChooseGliderActivity), where FloatPreference serves the androidx pages: a number field whose
 * value is stored as a float, as AppConfig reads it.
 */
public class FrameworkFloatPreference extends EditTextPreference {
    public FrameworkFloatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No signed flag, so a minus sign cannot be typed here.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The value is stored as a float, so it is read back as one and turned into text; with no
        // stored key the given default is used.
        return shouldPersist() && getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedFloat(0)) : defaultReturnValue;
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // A comma counts as a decimal point; text that is no number is not stored and false is
            // returned.
            return persistFloat(Float.parseFloat(value.trim().replace(',', '.')));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
