/*
 * Gson deserializer for user message payloads. It reads the string field tag, maps it through
 * messageTypes to a LiveUserMessage subclass, and parses the whole element with LiveGson.gson into
 * that class. Unlike LiveDeserializer, an unknown tag is logged and then raises a
 * JsonParseException instead of producing a placeholder.
 */
package org.sollerel.BelraRo.live;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.sollerel.BelraRo.util.Logger;

public class LiveUserMessageDeser implements JsonDeserializer<Object> {

    /**
     * Read-only map from tag to subclass. Any tag not listed here makes deserialize throw.
     */
    public static final Map messageTypes;

    static {
        HashMap hashMap = new HashMap();
        hashMap.put("TextMessage", LiveUserMessage.TextMessage.class);
        hashMap.put("CmDisplayTracklog", LiveUserMessage.CmDisplayTracklog.class);
        hashMap.put("CmHideTracklog", LiveUserMessage.CmHideTracklog.class);
        hashMap.put("CmHideAll", LiveUserMessage.CmHideAll.class);
        hashMap.put("CmNavigateWpt", LiveUserMessage.CmNavigateWpt.class);
        messageTypes = Collections.unmodifiableMap(hashMap);
    }

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) {

        // A non-object element or a missing tag throws here, before the lookup.
        String asString = jsonElement.getAsJsonObject().get("tag").getAsString();
        Class cls = (Class) messageTypes.get(asString);

        if (cls != null) {
            Gson gson = LiveGson.gson;
            Object parsed = gson.fromJson(jsonElement, cls);
            // primitive classes are cast through their wrapper type
            Class wrapperClass = Primitives.wrap(cls);
            return (LiveUserMessage) (wrapperClass != null ? wrapperClass : cls).cast(parsed);
        }

        // The error is logged before the exception is thrown, so it is recorded even if a caller
        // catches the exception.
        Logger.logErrorTagged("live-parseLiveUserMessage", "Unknown message type: ".concat(asString));
        throw new JsonParseException("Unknown message type: ".concat(asString));
    }
}
