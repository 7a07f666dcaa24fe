/*
 * Base for typed settings stored in SharedPreferences. Subclasses supply readFrom, writeTo, toJson
 * and putFromJson, while this class handles lookup, defaults, caching and saving. The constructor
 * registers each entry in AppConfig's global table under its key, and for types 1 to 4 also in
 * that type's list. getValue goes through read, which falls back to the default supplier, and
 * caches the result except for type 4. The setters write through an editor and then drop the
 * cache.
 */
package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class PreferenceEntry<T> {
    /**
     * Null means the value has not been read yet. The value is kept inside a HasValue wrapper so
     * that a null result can still be cached.
     */
    public HasValue cache;
    public final String key;
    /** The key under the name older callers use. */
    public final String name;
    public final Function0 prefsProvider;
    public final Function0<? extends T> defaultValue;
    public final int prefType;
    public final SharedPrefsProvider prefsSource;
    /** {@link #prefsSource} and {@link #defaultValue} under the names older callers use. */
    public final SharedPrefsProvider prefsSupplier;
    public final Function0<? extends T> defaultSupplier;

    public PreferenceEntry(String key, Function0<? extends T> defaultValue, int prefType) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPrefsProvider provider = SharedPrefsProvider.forType(prefType);
        this.key = key;
        this.name = key;
        this.prefsProvider = provider;
        this.defaultValue = defaultValue;
        this.prefType = prefType;
        this.prefsSource = SharedPrefsProvider.forType(prefType);
        this.prefsSupplier = this.prefsSource;
        this.defaultSupplier = defaultValue;

        // The type picks both the SharedPreferences source and the registration list; any other
        // type is registered only in preferenceEntries.
        switch (prefType) {
            case 1:
                AppConfig.prefEntries.add(this);
                break;
            case 2:
                AppConfig.sensPrefEntries.add(this);
                break;
            case 3:
                AppConfig.cachePrefEntries.add(this);
                break;
            case 4:
                AppConfig.securedPrefEntries.add(this);
        }

        AppConfig.preferenceEntries.put(key, this);
    }

    // Type 4 is read from the preferences every time, the others are cached
    public final T getValue() {
        Object value;
        if (this.prefType == 4) {
            value = this.read();
        } else {
            HasValue cached = this.cache;
            if (cached != null) {
                value = cached.v;
            } else {
                value = this.read();
                this.cache = new HasValue(value);
            }
        }
        return (T) value;
    }

    public final T get() {
        return getValue();
    }

    public final T value() {
        return getValue();
    }

    /**
     * Does nothing when the source yields no preferences or no editor. commit writes synchronously
     * and blocks, while apply updates memory at once and writes to disk in the background.
     */
    public final void save(T value, boolean commit) {
        SharedPreferences preferences = (SharedPreferences) this.prefsSource.invoke();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                this.writeTo(value, editor);
                if (commit) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            }
        }
    }

    public final void store(T value, boolean commit) {
        this.save(value, commit);
    }

    public abstract void putFromJson(JsonElement json, SharedPreferences.Editor editor);

    /**
     * A stored value wins. A missing preferences object or a null from readFrom both lead to the
     * default supplier, which is invoked anew on each call.
     */
    public final T read() {
        SharedPreferences preferences = (SharedPreferences) this.prefsSource.invoke();
        Object value;
        if (preferences != null) {
            value = this.readFrom(preferences);
            if (value != null) {
                return (T) value;
            }
        }
        return this.defaultValue.invoke();
    }

    public abstract Object readFrom(SharedPreferences preferences);

    public abstract void writeTo(Object value, SharedPreferences.Editor editor);

    /**
     * Dropping the cache instead of storing value makes the next getValue read back what the
     * preferences now hold.
     */
    public final void setValue(T value) {
        this.save(value, false);
        this.cache = null;
    }

    public final void set(T value) {
        setValue(value);
    }

    public final void set(T value, boolean commit) {
        this.save(value, commit);
        this.cache = null;
    }

    public abstract JsonElement toJson();
}
