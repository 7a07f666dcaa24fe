/*
 * Stores one preference value whose storage format is picked by kind, which each constructor sets
 * from its arguments. Booleans, longs and floats use the native SharedPreferences types; ints are
 * stored as decimal strings, enums as constant names, string sets natively, and Unit arrays as one
 * comma-joined string of names. readFrom, writeTo, toJson and putFromJson each switch on kind, so
 * what one case writes is read back by the matching case of the others. putFromJson skips several
 * kinds of malformed JSON instead of failing.
 */
package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.sollerel.BelraRo.util.Unit;

public final class TypedPreference<T> extends PreferenceEntry<T> {
    static final int BOOL = 0;
    static final int ENUM = 1;
    static final int FLOAT = 2;
    static final int LONG = 3;
    // nullable string, removed from the preferences when set to null
    static final int STRING = 4;
    // integer stored as a string
    static final int INT = 5;
    // non-null string
    static final int OTHER = 6;
    static final int STRING_SET = 7;
    static final int UNIT_LIST = 8;

    /**
     * Selects the case used by every switch below; UNIT_LIST is handled by each switch's default
     * branch, so any unlisted value behaves as a Unit list.
     */
    public int kind;

    public TypedPreference(String name) {
        super(name, () -> null, 4);
        kind = STRING;
    }

    // the kind follows the type of the default value; an int is always stored with preference type 1
    public TypedPreference(String name, T defaultValue, int prefType) {
        // The order of the tests decides the kind. An Integer default becomes INT with preference
        // type 1, while a Long, a String or a null default all become OTHER, so LONG comes only
        // from the Void-marker constructor.
        super(name, () -> defaultValue, defaultValue instanceof Integer ? 1 : prefType);
        kind = defaultValue instanceof Boolean ? BOOL
                : defaultValue instanceof Float ? FLOAT
                : defaultValue instanceof Integer ? INT
                : defaultValue instanceof Enum ? ENUM
                : OTHER;
    }

    /**
     * The Void argument only selects this overload; the default is always 0L.
     */
    public TypedPreference(String name, int prefType, Void marker) {
        super(name, () -> (T) (Long) 0L, prefType);
        kind = LONG;
    }

    // always stored with preference type 1
    public TypedPreference(String name, Function0<? extends T> defaultValue, int prefType) {
        // The prefType argument is ignored and 1 is passed up, which also covers the two-argument
        // supplier constructor, whose 0 never reaches the superclass.
        super(name, defaultValue, 1);
        kind = UNIT_LIST;
    }

    public TypedPreference(HashSet<String> defaultValue) {
        super("Internal.ProcessedBootstraps", () -> (T) defaultValue, 4);
        kind = STRING_SET;
    }

    public TypedPreference(String name, T defaultValue) {
        this(name, defaultValue, 1);
    }

    public TypedPreference(String name, Function0<? extends T> defaultValue) {
        this(name, defaultValue, 0);
    }

    @Override
    public final Object readFrom(SharedPreferences preferences) {
        return switch(kind) {
            case BOOL -> preferences.getBoolean(key, (Boolean) defaultValue.invoke());
            // The value is stored as text, so parseInt rebuilds the number; e.g. "42" gives 42,
            // while text that is not a decimal int throws NumberFormatException from here.
            case INT -> {
                String str = preferences.getString(key, String.valueOf(defaultValue.invoke()));
                yield Integer.parseInt(str);
            }
            case LONG -> preferences.getLong(key, ((Number) defaultValue.invoke()).longValue());
            case FLOAT -> {
                try {
                    yield preferences.getFloat(key, ((Number) defaultValue.invoke()).floatValue());
                } catch (ClassCastException e) {
                    yield ((Number) defaultValue.invoke()).floatValue();
                }
            }
            case ENUM -> {
                String name = preferences.getString(key, null);
                if (name == null) {
                    yield (Enum<?>) defaultValue.invoke();
                }
                // Constants come from the default's runtime class, so the default must be
                // non-null. For a constant with its own class body, that class is an anonymous
                // subclass whose getEnumConstants is null, and the default is returned.
                Object[] values = defaultValue.invoke().getClass().getEnumConstants();
                if (values != null) {
                    // A stored name with no matching constant also yields the default.
                    yield (Enum<?>) Arrays.stream(values).filter(v -> ((Enum<?>)v).name().equals(name)).findFirst().orElseGet(() -> defaultValue.invoke());
                }
                yield (Enum<?>) defaultValue.invoke();
            }
            case STRING_SET -> {
                Set<String> r = preferences.getStringSet(key, (Set<String>) defaultValue.invoke());
                yield r;
            }
            case STRING -> readString(preferences);
            case OTHER -> readString(preferences);
            default -> {
                var sUnits = preferences.getString(key, "");
                // Names unknown to Unit.registry are dropped; e.g. "a,b" with only "a" registered
                // gives one Unit. When none match, the default array is returned instead of an
                // empty one.
                var units = Arrays.stream(sUnits.split(","))
                        .map(s -> Unit.registry.containsKey(s) ? Unit.registry.get(s) : null)
                        .filter(Objects::nonNull)
                        .toArray(Unit[]::new);
                yield (units.length == 0)? (Unit[]) defaultValue.invoke(): units;
            }
        };
    }

    @Override
    public final void writeTo(Object value, SharedPreferences.Editor editor) {
        switch(kind) {
            case BOOL -> editor.putBoolean(key, (Boolean) value);
            // Written as the decimal text that readFrom parses back; e.g. 7 is stored as "7".
            case INT -> editor.putString(key, String.valueOf(((Number) value).intValue()));
            case LONG -> editor.putLong(key, ((Number) value).longValue());
            case FLOAT -> editor.putFloat(key, ((Number) value).floatValue());
            case ENUM -> editor.putString(key, ((Enum<?>) value).name());
            case STRING_SET -> {
                var lst = (Set<String>) value;
                editor.putStringSet(key, lst);
            }
            case STRING -> putString((String) value, editor);
            case OTHER -> putString((String) value, editor);
            default -> {
                var lst = (Unit[]) value;
                // Joined with the commas that readFrom splits on, so a unit name containing a
                // comma would not read back as one entry.
                editor.putString(key, Arrays.stream(lst).map(v -> v.name).collect(Collectors.joining(",")));
            }
        }
    }

    @Override
    public final JsonElement toJson() {
        return switch (kind) {
            case BOOL -> new JsonPrimitive((Boolean)read());
            // An int is exported as a JSON string such as "7", matching its stored form;
            // putFromJson reads it back through getAsString.
            case INT -> new JsonPrimitive(String.valueOf(((Number)read()).intValue()));
            case LONG -> new JsonPrimitive((Number)read());
            case FLOAT -> new JsonPrimitive((Number)read());
            case ENUM -> new JsonPrimitive(((Enum<?>)read()).name());
            case STRING_SET -> {
                JsonArray array = new JsonArray();
                for (var s: (Set<String>)read()) {
                    array.add(new JsonPrimitive(s));
                }
                yield array;
            }
            case STRING -> {
                String s = (String)read();
                // A null string becomes JSON null, which putFromJson turns back into a removed
                // key.
                yield (s == null)? JsonNull.INSTANCE: new JsonPrimitive(s);
            }
            case OTHER -> new JsonPrimitive((String)read());
            default -> {
                var lst = (Unit[])read();
                var s = Arrays.stream(lst).map(v -> v.name).collect(Collectors.joining(","));
                yield new JsonPrimitive(s);
            }
        };
    }

    @Override
    public final void putFromJson(JsonElement j, SharedPreferences.Editor editor) {
        switch (kind) {
            case BOOL -> {
                try {
                    editor.putBoolean(key, j.getAsBoolean());
                } catch (ClassCastException ignored) {
                }
            }
            case INT -> {
                try {
                    // Parsing and re-formatting normalizes the text, e.g. "007" is stored as "7";
                    // text that is not a decimal int, such as "7.5", is skipped.
                    editor.putString(key, String.valueOf(Integer.parseInt(j.getAsString())));
                } catch (NumberFormatException ignored) {
                }
            }
            // Unlike the neighbouring cases, LONG and FLOAT catch nothing, so JSON that cannot be
            // converted propagates.
            case LONG -> editor.putLong(key, j.getAsLong());
            case FLOAT -> editor.putFloat(key, j.getAsFloat());
            case ENUM -> {
                var name = j.getAsString();
                Object[] values = defaultValue.invoke().getClass().getEnumConstants();
                if (values != null) {
                    var item = Arrays.stream(values)
                            .filter(e -> ((Enum<?>) e).name().equals(name)).findFirst();
                    // Nothing is written for an unknown name, so the stored value is kept.
                    item.ifPresent(value -> editor.putString(key, ((Enum<?>) value).name()));
                }
            }
            case STRING_SET -> {
                try {
                    var array = j.getAsJsonArray();
                    ArrayList<String> list = new ArrayList<>(array.size());
                    for (JsonElement element : array) {
                        list.add(element.getAsString());
                    }
                    String[] emp = list.toArray(new String[0]);
                    // A LinkedHashSet drops duplicates and keeps first-seen order; e.g.
                    // ["a","b","a"] becomes {a, b}.
                    Set<String> arr = new LinkedHashSet<>(Arrays.asList(emp));
                    editor.putStringSet(key, arr);
                } catch (ClassCastException ignored) {}
            }
            case STRING -> {
                if (j instanceof JsonNull) {
                    putString(null, editor);
                } else {
                    String s = j.getAsString();
                    putString(s, editor);
                }
            }
            case OTHER -> {
                String s = j.getAsString();
                putString(s, editor);
            }
            default -> {
                try {
                    String s = j.getAsString();
                    // Units are stored as given, without a registry check; unknown names are
                    // dropped only later by readFrom, and an empty string leaves the old value.
                    if (!s.equals("")) {
                        editor.putString(key, s);
                    }
                } catch (ClassCastException ignored) {
                }
            }
        }
    }

    public final String readString(SharedPreferences preferences) {
        return switch(kind) {
            // STRING reads with a null default; OTHER reads with its default cast to String.
            case STRING -> preferences.getString(key, null);
            default -> {
                var r = preferences.getString(key, (String) defaultValue.invoke());
                yield r;
            }
        };
    }

    public final void putString(String v, SharedPreferences.Editor editor) {
        switch(kind) {
            case STRING -> {
                // Removing the key instead of storing null means a later readFrom on a STRING sees
                // an absent key and returns null.
                if (v == null) {
                    editor.remove(key);
                } else {
                    editor.putString(key, v);
                }
            }
            default -> editor.putString(key, v);
        }
    }
}
