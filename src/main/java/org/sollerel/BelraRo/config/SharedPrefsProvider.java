package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

/**
 * Gives the {@link SharedPreferences} store a {@link PreferenceEntry} lives in, chosen by the entry's type number:
 * 1 the main preferences, 2 the device's sensor preferences ("xcsens"), 3 the cache preferences,
 * 4 the secured preference store. Any other number means the main preferences.
 */
public final class SharedPrefsProvider implements Function0<SharedPreferences> {
    public final int prefType;

    public SharedPrefsProvider(int prefType) {
        this.prefType = prefType;
    }

    /**
     * Each call makes a new provider; instances are not cached.
     */
    public static SharedPrefsProvider forType(int prefType) {
        return new SharedPrefsProvider(prefType);
    }

    @Override
    public SharedPreferences invoke() {
        // Resolved on each call, so the store is picked when the entry is read, not when the
        // provider is made.
        switch (prefType) {
            case 2:
                return AppConfig._sensPrefs;
            case 3:
                return AppConfig.getCachePrefs();
            case 4:
                return AppConfig.securePrefs;
            default:
                return AppConfig.mainPrefs();
        }
    }
}
