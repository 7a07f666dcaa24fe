package org.sollerel.BelraRo.live;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.sollerel.BelraRo.util.Logger;

public class LiveUserMessageDeser implements com.google.gson.k_2 {

    public static final Map messageTypes;

    static {
        HashMap hashMap = new HashMap();
        hashMap.put("TextMessage", LiveUserMessage$TextMessage.class);
        hashMap.put("CmDisplayTracklog", LiveUserMessage$CmDisplayTracklog.class);
        hashMap.put("CmHideTracklog", LiveUserMessage$CmHideTracklog.class);
        hashMap.put("CmHideAll", LiveUserMessage$CmHideAll.class);
        hashMap.put("CmNavigateWpt", LiveUserMessage$CmNavigateWpt.class);
        messageTypes = Collections.unmodifiableMap(hashMap);
    }

    @Override
    public final Object b(com.google.gson.l_2 jsonElement, Type type, r5.i_2 deserializationContext) {

        String asString = jsonElement.k().s("tag").n();
        Class cls = (Class) messageTypes.get(asString);

        if (cls != null) {
            com.google.gson.h_2 gson = LiveGson.gson;
            Object parsed = gson.d(new com.google.gson.internal.bind.b_2(jsonElement), cls);
            // primitive classes are cast through their wrapper type
            Class wrapperClass = (Class) com.google.gson.internal.q_2.a.get(cls);
            return (LiveUnusedB) (wrapperClass != null ? wrapperClass : cls).cast(parsed);
        }

        Logger.logErrorTagged("live-parseLiveUserMessage", "Unknown message type: ".concat(asString));
        throw new JsonParseException("Unknown message type: ".concat(asString));
    }
}
