/*
 * Stores a set of SensorType constants under one fixed preference key as a string set of constant
 * names, and converts the same set to and from a JSON array of names. readFrom and putFromJson
 * both turn names back into constants by matching them against SensorType's constants and dropping
 * any name no constant has. writeTo and putEnumSet go the other way, through constant names.
 * toJson works on the value returned by the inherited read().
 */
package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.sollerel.BelraRo.SensorType;

public final class EnumSetPreference extends PreferenceEntry<EnumSet<SensorType>> {
    public final Class enumClass = SensorType.class;

    public EnumSetPreference(EnumSet<SensorType> defaultValue) {
        super("Sensors.ExtTypes", () -> defaultValue, 1);
    }

    @Override
    public final Object readFrom(SharedPreferences preferences) {
        // Passing null as the fallback separates an absent key from a stored set: an absent key
        // returns the default, while a stored set whose names all fail to match yields an empty
        // set.
        var list = preferences.getStringSet(key, null);
        if (list != null) {
            List lst = new ArrayList();
            for (String v: list) {
                Object[] values = enumClass.getEnumConstants();
                if (values != null) {
                    var m = Arrays.stream(values).filter(e -> ((Enum<?>)e).name().equals(v)).findFirst();
                    m.ifPresent(lst::add);
                }
            }
            // EnumSet.copyOf on a collection needs at least one element, so the empty case is
            // built from the class instead; e.g. a stored set holding only an unknown name gives
            // an empty set, not the default.
            if (!lst.isEmpty()) {
                return EnumSet.copyOf(lst);
            } else {
                return EnumSet.noneOf(enumClass);
            }
        } else {
            return (EnumSet) defaultValue.invoke();
        }
    }

    public final void putEnumSet(EnumSet<?> value, SharedPreferences.Editor editor) {
        List<String> list = value.stream().map(input -> (((Enum<?>)input).name())).collect(Collectors.toList());
        // A HashSet keeps no order, but reading back restores declaration order because an EnumSet
        // iterates that way.
        Set<String> strings = new HashSet<>(list);
        editor.putStringSet(key, strings);
    }

    @Override
    public final void writeTo(Object value, SharedPreferences.Editor editor) {
        putEnumSet((EnumSet<?>)value, editor);
    }

    @Override
    public final JsonElement toJson() {
        var list = (EnumSet<?>)read();
        var array = new JsonArray();
        for (var v: list) {
            array.add(new JsonPrimitive(((Enum<?>)v).name()));
        }
        return array;
    }

    @Override
    public final void putFromJson(JsonElement j, SharedPreferences.Editor editor) {
        // Only a ClassCastException is caught, and then nothing is written; other exceptions from
        // Gson propagate to the caller.
        try {
            JsonArray ar = j.getAsJsonArray();
            ArrayList<String> names = new ArrayList<>(ar.size());
            for (JsonElement element : ar) {
                names.add(element.getAsString());
            }
            String[] emp = names.toArray(new String[0]);
            List arr = new ArrayList();
            for (String v : emp) {
                Object[] values = enumClass.getEnumConstants();
                if (values != null) {
                    var m = Arrays.stream(values).filter(e -> ((Enum<?>) e).name().equals(v)).findFirst();
                    m.ifPresent(arr::add);
                }
            }
            EnumSet s = arr.isEmpty() ? EnumSet.noneOf(enumClass) : EnumSet.copyOf(arr);
            putEnumSet(s, editor);
        } catch (ClassCastException ignored) {}
    }
}
