package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;

import com.google.android.gms.internal.mlkit_vision_barcode.kc_2;
import kotlin.jvm.internal.Intrinsics;

import functions.Function0;

public abstract class PreferenceEntry {
    public HasValue cache;
    public final String name;
    public final Function0 prefsProvider;
    public final Function0 defaultProvider;
    public final int prefType;
    public final SharedPrefsProvider prefsSource;

    public PreferenceEntry(String name, Function0 defaultProvider, int prefType) {
        Intrinsics.checkNotNullParameter(name, "name");
        SharedPrefsProvider provider = kc_2.b(prefType);
        this.name = name;
        this.prefsProvider = provider;
        this.defaultProvider = defaultProvider;
        this.prefType = prefType;
        this.prefsSource = kc_2.b(prefType);

        switch (prefType) {
            case 1:
                AppConfig.allIntPrefs.add(this);
                break;
            case 2:
                AppConfig.allLongPrefs.add(this);
                break;
            case 3:
                AppConfig.allFloatPrefs.add(this);
                break;
            case 4:
                AppConfig.allStringPrefs.add(this);
        }

        AppConfig.allPrefs.put(name, this);
    }

    // Type 4 is read from the preferences every time, the others are cached
    public final Object getValue() {
        Object value;
        if (this.prefType == 4) {
            value = this.read();
        } else {
            HasValue cached = this.cache;
            if (cached != null) {
                value = cached.value;
            } else {
                value = this.read();
                this.cache = new HasValue(value);
            }
        }
        return value;
    }

    public final void save(Object value, boolean commit) {
        SharedPreferences preferences = (SharedPreferences) this.prefsSource.invoke();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                this.store(value, editor);
                if (commit) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            }
        }
    }

    public abstract void importJson(com.google.gson.l_2 json, SharedPreferences.Editor editor);

    public final Object read() {
        SharedPreferences preferences = (SharedPreferences) this.prefsSource.invoke();
        Object value;
        if (preferences != null) {
            value = this.load(preferences);
            if (value != null) {
                return value;
            }
        }
        value = this.defaultProvider.invoke();
        return value;
    }

    public abstract Object load(SharedPreferences preferences);

    public abstract void store(Object value, SharedPreferences.Editor editor);

    public final void setValue(Object value) {
        this.save(value, false);
        this.cache = null;
    }

    public abstract com.google.gson.l_2 exportJson();
}
