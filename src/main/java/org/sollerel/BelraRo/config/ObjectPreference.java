/*
 * Stores an arbitrary object in SharedPreferences as a JSON string under the entry's key, using
 * Gson with a target Class or kotlinx.serialization with a KSerializer, as decided by the
 * constructor. Reading falls back to the entry's default supplier when nothing is stored or the
 * text fails to parse, logging the key and error. putFromJson and toJson move the value to and
 * from a Gson JsonElement, so both storage modes share one exchange format.
 */
package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;
import java.io.StringWriter;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;

import org.sollerel.BelraRo.info.VarioProfileConfig;
import org.sollerel.BelraRo.util.Logger;

public final class ObjectPreference<T> extends PreferenceEntry<T> {

    // 0: stored with Gson (src is a Class), 1: stored with kotlinx.serialization (src is a KSerializer)
    public int mode;
    public final Object src;
    public final Gson gson = new Gson();

    public ObjectPreference(String name, Class<T> src, Function0<? extends T> defaultSourceSupplier, int defaults) {
        super(name, defaultSourceSupplier, 1);
        this.mode = 0;
        this.src = src;
    }

    public ObjectPreference(String name, KSerializer<T> src, Function0<? extends T> defaultSourceSupplier) {
        super(name, defaultSourceSupplier, 1);
        this.mode = 1;
        this.src = src;
    }

    public ObjectPreference(KSerializer<T> src, T defaultProfile) {
        // Uses a fixed key for the custom acoustic vario profile, whose default is the given
        // object on every call.
        this("Sound.AcousticVario.CustomProfile", src, () -> defaultProfile);
    }

    public ObjectPreference(String name, Class<T> src, Function0<? extends T> defaultSourceSupplier) {
        this(name, src, defaultSourceSupplier, 0);
    }

    @Override
    public Object readFrom(SharedPreferences settings) {
        final String s = settings.getString(key, null);
        // An empty string counts as unset, the same as a missing key.
        if (s == null || s.isEmpty()) return defaultValue.invoke();
        if (mode == 0) {
            try {
                return gson.fromJson(s, (Class) src);
            } catch (Exception e) {
                Logger.logErrorTagged("GsonPref", key + ": " + e);
                return defaultValue.invoke();
            }
        }
        try {
            return Json.Default.decodeFromString((KSerializer) src, s);
        } catch (Exception e) {
            Logger.logErrorTagged("JsonPref", key + ": " + e);
            return defaultValue.invoke();
        }
    }

    @Override
    public void writeTo(Object v, SharedPreferences.Editor edit) {
        if (mode == 0) {
            edit.putString(key, gson.toJson(v));
        } else {
            edit.putString(key, Json.Default.encodeToString((KSerializer) src, v));
        }
    }

    @Override
    public void putFromJson(JsonElement ss, SharedPreferences.Editor edit) {
        if (mode == 0) {
            try {
                final Class src1 = (Class) src;
                // Decoding to the Class before writing means a malformed element is logged and the
                // stored value is left unchanged.
                final Object jj = gson.fromJson(new JsonTreeReader(ss), src1);
                // primitive classes are replaced by their wrapper so that cast() accepts the boxed value
                writeTo(Primitives.wrap(src1).cast(jj), edit);
            } catch (Exception e) {
                Logger.logErrorTagged("GsonPref", key + ": " + e);
            }
            return;
        }
        // The kotlinx path needs text, so the element is first rendered to a JSON string with Gson
        // and then decoded with the serializer; a decode failure is logged and nothing is written.
        StringWriter writer = new StringWriter();
        try {
            gson.toJson(ss, gson.newJsonWriter(writer));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        final String jsonString = writer.toString();
        try {
            writeTo(Json.Default.decodeFromString((KSerializer) src, jsonString), edit);
        } catch (Exception e) {
            Logger.logErrorTagged("JsonPref", key + ": " + e);
        }
    }

    @Override
    public JsonElement toJson() {
        if (mode == 0) {
            final Object gg = read();
            // A stored null exports as JsonNull; the runtime class is used for serialization, so
            // fields of a subclass are included.
            if (gg == null) return JsonNull.INSTANCE;
            final JsonTreeWriter jtw = new JsonTreeWriter();
            gson.toJson(gg, gg.getClass(), jtw);
            return jtw.get();
        }
        // Encodes with the serializer, then parses the text back into a Gson element.
        return gson.fromJson(Json.Default.encodeToString((KSerializer) src, read()), JsonElement.class);
    }
}
