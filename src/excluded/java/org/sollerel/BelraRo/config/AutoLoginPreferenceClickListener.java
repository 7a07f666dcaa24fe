/*
 * Runs the inherited login flow on a preference click only when live tracking is enabled and no
 * login token is stored.
 */
package org.sollerel.BelraRo.config;

import android.preference.Preference;

public final class AutoLoginPreferenceClickListener extends LoginPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if ((Boolean) AppConfig.liveTrackingEnabled.getValue() && ((String) AppConfig.loginToken.getValue()).equals("")) {
            super.onPreferenceClick(preference);
        }
        return true;
    }

    public AutoLoginPreferenceClickListener(PreferencesScreen ps) {
        // Passing true makes a failed login switch live tracking back off.
        super(ps, true);
    }
}
