/*
 * Saves an edited text preference into one of two AppConfig fields: kind 0 writes primaryTextPref
 * and any other kind writes secondaryTextPref. Returning false tells Android not to store the new
 * value itself, so the preference's own saved value stays unchanged.
 */
package org.sollerel.BelraRo.config;

import android.preference.Preference;

public final class PreferenceChangeListener
implements Preference.OnPreferenceChangeListener {
    public final int kind;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        switch (this.kind) {
            default: {
                AppConfig.secondaryTextPref.set((String)object);
                return false;
            }
            case 0: 
        }
        AppConfig.primaryTextPref.set((String)object);
        return false;
    }

    public PreferenceChangeListener(int n2) {
        this.kind = n2;
    }
}
