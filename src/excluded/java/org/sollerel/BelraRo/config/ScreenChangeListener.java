/*
 * Handles changes to two preferences of the settings screen, with the branch chosen by the mode
 * set at construction. Mode 0 asks for the phone permissions needed to answer calls when its
 * switch is turned on. Any other mode starts a StartupCheckTask on a new coroutine. Both paths
 * return true, so the preference keeps the new value whether or not permissions are granted or the
 * task succeeds.
 */
package org.sollerel.BelraRo.config;

import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.sollerel.BelraRo.startup.StartupCheckTask;

public final class ScreenChangeListener implements android.preference.Preference.OnPreferenceChangeListener {
    /**
     * Selects the branch in onPreferenceChange: 0 for the call permission switch, anything else
     * for the startup check.
     */
    public final int mode;
    public final PreferencesScreen screen;

    public ScreenChangeListener(PreferencesScreen screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
        switch (mode) {
            case 0: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // newValue must be a Boolean here, and turning the switch off asks for
                    // nothing.
                    if ((Boolean)newValue) {
                        String[] permissions = new String[]{ android.Manifest.permission.ANSWER_PHONE_CALLS, android.Manifest.permission.READ_PHONE_STATE };
                        boolean missing = false;
                        // Stops at the first permission not granted (checkSelfPermission returns 0
                        // only when granted), then requests both together with request code 100;
                        // if both are already granted, no dialog appears.
                        for (String permission : permissions) {
                            missing = ContextCompat.checkSelfPermission(screen, permission) != 0;
                            if (missing) {
                                break;
                            }
                        }
                        if (missing) {
                            ActivityCompat.requestPermissions(screen, permissions, 100);
                        }
                    }
                }
                return true;
            }
            default: {
                // launched without a scope: the default dispatcher is added unless an interceptor is present
                StartupCheckTask task = new StartupCheckTask(screen, null, true);
                kotlin.coroutines.l_2 empty = kotlin.coroutines.l_2.e;
                kotlin.coroutines.k_2 context = kotlinx.coroutines.a0_2.g(empty, empty, true);
                kotlinx.coroutines.scheduling.d_2 defaultDispatcher = kotlinx.coroutines.i0_2.a;
                kotlin.coroutines.k_2 launchContext = context != defaultDispatcher && context.c(p5.f_2.W) == null
                        ? context.h(defaultDispatcher) : context;
                kotlinx.coroutines.a_2 coroutine = new kotlinx.coroutines.q1_2(launchContext, true);
                coroutine.W(1, coroutine, task);
                return true;
            }
        }
    }
}
