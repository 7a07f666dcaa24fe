package org.sollerel.BelraRo.live;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class LiveGson {

    public static final Gson gson;

    static {
        GsonBuilder builder;

        builder = new GsonBuilder();
        builder.b(new LiveDeserializer(), LiveServerMessage.class);
        builder.b(new LiveUserMessageDeser(), LiveUnusedB.class);
        gson = builder.create();
    }
}
