/*
 * Builds one shared Gson when the class loads, with custom deserializers registered for
 * LiveProto.ServerMessage and LiveUserMessage, so every use of LiveGson.gson parses those types
 * through them.
 */
package org.sollerel.BelraRo.live;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class LiveGson {

    public static final Gson gson;

    static {
        GsonBuilder builder;

        builder = new GsonBuilder();
        builder.registerTypeAdapter(LiveProto.ServerMessage.class, new LiveDeserializer());
        builder.registerTypeAdapter(LiveUserMessage.class, new LiveUserMessageDeser());
        gson = builder.create();
    }
}
