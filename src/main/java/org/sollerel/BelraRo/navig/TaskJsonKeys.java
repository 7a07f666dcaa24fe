/*
 * Names for task JSON properties, with one name per TaskVersion held in each key's EnumMap, plus
 * helpers that read and write by key. Readers try every name of a key in TaskVersion order and
 * take the first one present in the object. Writers use only the name for the given version. The
 * parse methods accept a value either as a string code or as an integer code, and turn it into the
 * integer or boolean the rest of the code uses. Short names repeat ("t" four times, "d" three
 * times, "g" twice), so a lookup matches whichever property carries that name in the object it is
 * given.
 */
package org.sollerel.BelraRo.navig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.EnumMap;


public abstract class TaskJsonKeys {
    // each key maps a task format version to its JSON property name
    public final static TaskJsonKey goalKey = new TaskJsonKey(new String[]{"goal", "g"});
    public final static TaskJsonKey sssKey = new TaskJsonKey(new String[]{"sss", "s"});
    public final static TaskJsonKey turnpointsKey = new TaskJsonKey(new String[]{"turnpoints", "t"});
    public final static TaskJsonKey earthModelKey = new TaskJsonKey(new String[]{"earthModel", "e"});
    public final static TaskJsonKey deadlineKey = new TaskJsonKey(new String[]{"deadline", "d"});
    public final static TaskJsonKey taskTypeKey = new TaskJsonKey(new String[]{"type", "t"});
    public final static TaskJsonKey directionKey = new TaskJsonKey(new String[]{"direction", "d"});
    public final static TaskJsonKey timeGatesKey = new TaskJsonKey(new String[]{"timeGates", "g"});
    public final static TaskJsonKey turnpointTypeKey = new TaskJsonKey(new String[]{"type", "t"});
    public final static TaskJsonKey radiusKey = new TaskJsonKey(new String[]{"radius", "r"});
    public final static TaskJsonKey waypointKey = new TaskJsonKey(new String[]{"waypoint", "w"});
    public final static TaskJsonKey gateTypeKey = new TaskJsonKey(new String[]{"type", "t"});
    public final static TaskJsonKey altSmoothedKey = new TaskJsonKey(new String[]{"altSmoothed", "a"});
    public final static TaskJsonKey descriptionKey = new TaskJsonKey(new String[]{"description", "d"});
    public final static TaskJsonKey isUnknownKey = new TaskJsonKey(new String[]{"isUnknown", "i"});
    public final static TaskJsonKey latKey = new TaskJsonKey(new String[]{"lat", "x"});
    public final static TaskJsonKey lonKey = new TaskJsonKey(new String[]{"lon", "y"});
    public final static TaskJsonKey lonLatAltRadKey = new TaskJsonKey(new String[]{"lonlataltrad", "z"});
    public final static TaskJsonKey nameKey = new TaskJsonKey(new String[]{"name", "n"});

    /**
     * A name whose value is not an array is skipped and the next name is tried. Returns null if no
     * name fits.
     */
    public static JsonArray findJsonArray(JsonObject js, TaskJsonKey bc) {
        for (String key : (Collection<String>) ((EnumMap) bc.keys).values()) {
            if (js.has(key)) {
                JsonElement el = js.get(key);
                el.getClass();
                if (el instanceof JsonArray) {
                    return el.getAsJsonArray();
                }
            }
        }
        return null;
    }

    /**
     * The string "WGS84" gives 2 and "FAI_SPHERE" gives 1; any other string throws. If there is no
     * string value, integer 1 gives 1 and 0 falls through to 2; other integers throw. A missing
     * key also gives 2. For example, {"e":0} yields 2.
     */
    public static int parseEarthModel(JsonObject js) {
        TaskJsonKey bc = earthModelKey;

        String em = findString(js, bc);
        if (em != null) {
            switch (em) {
                case "WGS84":
                    return 2;
                case "FAI_SPHERE":
                    return 1;
                default:
                    throw new JsonParseException("Unknown earth model: " + em);
            }
        }

        Integer i = findInteger(js, bc);
        if (i != null) {
            switch (i) {
                case 1:
                    return 1;
                case 0:
                    break;
                default:
                    throw new JsonParseException("Unknown earth model: " + i.toString());
            }
        }
        return 2;
    }

    /**
     * The first name present decides, whatever its type; unlike findInteger, a missing key throws
     * and names the whole map in the message.
     */
    public static float findFloat(JsonObject js, TaskJsonKey bc) {
        for (String key : (Collection<String>) ((EnumMap) bc.keys).values()) {
            if (js.has(key)) {
                JsonElement el = js.get(key);
                return el.getAsFloat();
            }
        }
        throw new JsonParseException("Key not found: " + ((EnumMap) bc.keys).toString());
    }

    /**
     * Reads taskTypeKey. "LINE" or 1 gives true, and "CYLINDER" or 2 gives false. Unlike the earth
     * model, a missing value throws instead of defaulting.
     */
    public static boolean parseGoalIsLine(JsonObject js) {
        TaskJsonKey bc = taskTypeKey;

        String type = findString(js, bc);
        if (type != null) {
            switch (type) {
                case "LINE":
                    return true;
                case "CYLINDER":
                    return false;
                default:
                    throw new JsonParseException("Unkown goal type: " + type);
            }
        }

        Integer i = findInteger(js, bc);
        if (i != null) {
            switch (i) {
                case 1:
                    return true;
                case 2:
                    return false;
                default:
                    throw new JsonParseException("Unknown goal type: " + i.toString());
            }
        }

        throw new JsonParseException("Unable to parse goal type.");
    }

    /**
     * The first name present decides even when its value is not numeric, so getAsInt can fail
     * there instead of the next name being tried. Returns null only when no name is present.
     */
    public static Integer findInteger(JsonObject js, TaskJsonKey bc) {
        for (String key : (Collection<String>) ((EnumMap) bc.keys).values()) {
            if (js.has(key)) {
                JsonElement el = js.get(key);
                return el.getAsInt();
            }
        }
        return null;
    }

    public static JsonObject findJsonObject(JsonObject js, TaskJsonKey bc) {
        for (String key : (Collection<String>) ((EnumMap) bc.keys).values()) {
            if (js.has(key)) {
                JsonElement el = js.get(key);
                // Acts only as a null check on the stored element.
                el.getClass();
                if (el instanceof JsonObject) {
                    return el.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Reads turnpointTypeKey. "RACE" gives 1 and "ELAPSED-TIME" gives 2, and the integers 1 and 2
     * pass through unchanged. Anything else, or a missing value, throws.
     */
    public static int parseRaceType(JsonObject js) {
        TaskJsonKey bc = turnpointTypeKey;

        String typeStr = findString(js, bc);
        if (typeStr != null) {
            switch (typeStr) {
                case "RACE":
                    return 1;
                case "ELAPSED-TIME":
                    return 2;
                default:
                    throw new JsonParseException("Unknown race type: " + typeStr);
            }
        } else {
            Integer i = findInteger(js, bc);
            if (i != null) {
                switch (i) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    default:
                        throw new JsonParseException("Unknown race type: " + i.toString());
                }
            }
        }

        throw new JsonParseException("Unable to parse race type.");
    }

    /**
     * Only string primitives count. A number under the same name gives null here, which sends the
     * parse methods on to findInteger: for example, {"t":2} gives a null string and then the
     * integer 2.
     */
    public static String findString(JsonObject js, TaskJsonKey bc) {
        for (String key : (Collection<String>) ((EnumMap) bc.keys).values()) {
            if (js.has(key)) {
                JsonElement el = js.get(key);
                el.getClass();
                if (el instanceof JsonPrimitive) {
                    JsonPrimitive prim = el.getAsJsonPrimitive();
                    if (prim.isString()) {
                        return el.getAsString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * JsonObject.add replaces any property already stored under that name.
     */
    public static void putValue(JsonObject js, TaskVersion taskVersion, TaskJsonKey bc, JsonElement value) {
        js.add((String) ((EnumMap) bc.keys).get(taskVersion), value);
    }

    public static void putNumber(JsonObject js, TaskVersion taskVersion, TaskJsonKey bc, Number n) {
        putValue(js, taskVersion, bc, new JsonPrimitive(n));
    }

    public static void putString(JsonObject js, TaskVersion taskVersion, TaskJsonKey bc, String s) {
        putValue(js, taskVersion, bc, new JsonPrimitive(s));
    }
}
