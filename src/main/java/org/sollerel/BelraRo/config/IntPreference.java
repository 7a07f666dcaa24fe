/*
 * Keeps an int preference under the given key as a native SharedPreferences int, falls back to the
 * supplied default when the key is absent, and maps the value to and from a JSON number.
 */
package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class IntPreference extends PreferenceEntry<Integer> {

    public IntPreference(
            String name, int defaultValue, int prefType
    ) {
        super(name, () -> defaultValue, prefType);
    }

    @Override
    public final Object readFrom(SharedPreferences preferences) {
        return preferences.getInt(key, ((Number) defaultValue.invoke()).intValue());
    }

    @Override
    public final void writeTo(Object value, SharedPreferences.Editor editor) {
        editor.putInt(key, ((Number) value).intValue());
    }

    @Override
    public final JsonElement toJson() {
        return new JsonPrimitive((Number)read());
    }

    @Override
    public final void putFromJson(JsonElement j, SharedPreferences.Editor editor) {
        // Nothing is caught here, so JSON that Gson cannot read as an int propagates to the
        // caller.
        editor.putInt(key, j.getAsInt());
    }
}
