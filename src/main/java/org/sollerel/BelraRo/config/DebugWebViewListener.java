/*
 * Turns WebView content debugging on or off when its preference changes, storing the choice in
 * AppConfig before applying it.
 */
package org.sollerel.BelraRo.config;

import android.webkit.WebView;

import org.sollerel.BelraRo.util.Logger;

public final class DebugWebViewListener implements android.preference.Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
        Boolean v = (Boolean)newValue;
        boolean enabled = v;
        AppConfig.SETTING_WEBVIEW_DEBUGGING.setValue(v);
        // A failure to apply is only logged; returning true still keeps the new value.
        try {
            WebView.setWebContentsDebuggingEnabled(enabled);
        } catch (Throwable t) {
            Logger.logErrorWithException("webview", t);
        }
        return true;
    }
}
