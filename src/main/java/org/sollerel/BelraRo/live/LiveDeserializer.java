/*
 * Gson deserializer for server frames. It reads the string field tag, looks it up in frameTypes,
 * and parses the whole element again with the shared LiveGson.gson into the matching LiveProto
 * class. An unknown tag is logged and becomes a SvrUnknownFrame instead of an error, so one
 * unrecognized frame does not abort parsing.
 */
package org.sollerel.BelraRo.live;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.sollerel.BelraRo.util.Logger;

public class LiveDeserializer implements JsonDeserializer<Object> {

    /**
     * Read-only map from wire tag to frame class. A tag missing from this map is delivered as
     * SvrUnknownFrame, so each new frame type needs an entry here.
     */
    public static final Map frameTypes;

    static {
        HashMap hashMap = new HashMap();
        hashMap.put("message", LiveProto.SvrMessage.class);
        hashMap.put("landingAck", LiveProto.SvrLandingAck.class);
        hashMap.put("ackChunk", LiveProto.SvrAckChunk.class);
        hashMap.put("ackMsg", LiveProto.SvrAckMsg.class);
        hashMap.put("ackMsgSvr", LiveProto.SvrAckMsgSvr.class);
        hashMap.put("flightInfos", LiveProto.SvrFlightInfos.class);
        hashMap.put("flightPositions", LiveProto.SvrFlightPositions.class);
        hashMap.put("flightTerminated", LiveProto.SvrFlightTerminated.class);
        hashMap.put("flightChunk", LiveProto.SvrFlightChunk.class);
        hashMap.put("serverInfo", LiveProto.SvrServerInfo.class);
        hashMap.put("error", LiveProto.SvrError.class);
        frameTypes = Collections.unmodifiableMap(hashMap);
    }

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) {
        LiveProto.ServerMessage liveUnusedB;
        // If the tag member is absent, get returns null and this line throws, rather than
        // producing an unknown frame. A non-object element also throws here.
        String asString = jsonElement.getAsJsonObject().get("tag").getAsString();
        Class cls = (Class) frameTypes.get(asString);

        if (cls != null) {
            Gson gson = LiveGson.gson;
            Object parsed = gson.fromJson(jsonElement, cls);
            // primitive classes are cast through their wrapper type
            Class wrapperClass = Primitives.wrap(cls);
            // The final cast to ServerMessage requires every class in frameTypes to extend it.
            liveUnusedB = (LiveProto.ServerMessage) (wrapperClass != null ? wrapperClass : cls).cast(parsed);
        } else {
            Logger.logErrorTagged("live-parseServerCmd", "Unknown protocol frame: ".concat(asString));
            liveUnusedB = new LiveProto.SvrUnknownFrame();
        }

        return liveUnusedB;
    }
}
