package org.sollerel.BelraRo.live;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.sollerel.BelraRo.util.Logger;

public class LiveDeserializer implements com.google.gson.k_2 {

    public static final Map frameTypes;

    static {
        HashMap hashMap = new HashMap();
        hashMap.put("message", LiveProto$SvrMessage.class);
        hashMap.put("landingAck", LiveProto$SvrLandingAck.class);
        hashMap.put("ackChunk", LiveProto$SvrAckChunk.class);
        hashMap.put("ackMsg", LiveProto$SvrAckMsg.class);
        hashMap.put("ackMsgSvr", LiveProto$SvrAckMsgSvr.class);
        hashMap.put("flightInfos", LiveProto$SvrFlightInfos.class);
        hashMap.put("flightPositions", LiveProto$SvrFlightPositions.class);
        hashMap.put("flightTerminated", LiveProto$SvrFlightTerminated.class);
        hashMap.put("flightChunk", LiveProto$SvrFlightChunk.class);
        hashMap.put("serverInfo", LiveProto$SvrServerInfo.class);
        hashMap.put("error", LiveProto$SvrError.class);
        frameTypes = Collections.unmodifiableMap(hashMap);
    }

    @Override
    public final Object b(com.google.gson.l_2 jsonElement, Type type, r5.i_2 deserializationContext) {
        LiveServerMessage liveUnusedB;
        String asString = jsonElement.k().s("tag").n();
        Class cls = (Class) frameTypes.get(asString);

        if (cls != null) {
            com.google.gson.h_2 gson = LiveGson.gson;
            Object parsed = gson.d(new com.google.gson.internal.bind.b_2(jsonElement), cls);
            // primitive classes are cast through their wrapper type
            Class wrapperClass = (Class) com.google.gson.internal.q_2.a.get(cls);
            liveUnusedB = (LiveServerMessage) (wrapperClass != null ? wrapperClass : cls).cast(parsed);
        } else {
            Logger.logErrorTagged("live-parseServerCmd", "Unknown protocol frame: ".concat(asString));
            liveUnusedB = new LiveProto$SvrUnknownFrame();
        }

        return liveUnusedB;
    }
}
