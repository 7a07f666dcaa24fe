/*
 * Write-only Gson adapter for LiveMsgTarget. A target is written as an object with a tag of group
 * or user and a contents string carrying the UUID or the username. Reading is unsupported and
 * always fails.
 */
package org.sollerel.BelraRo.live;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LiveMsgTargetAdapter extends TypeAdapter<Object> {

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        LiveMsgTarget liveMsgTarget = (LiveMsgTarget) obj;

        writer.beginObject();

        // If both fields are set, groupid wins. If neither is set, an empty object is written.
        if (liveMsgTarget.groupid != null) {
            writer.name("tag").value("group");
            writer.name("contents").value(liveMsgTarget.groupid.toString());
        } else if (liveMsgTarget.username != null) {
            writer.name("tag").value("user");
            writer.name("contents").value(liveMsgTarget.username);
        }

        writer.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Deserializing a LiveMsgTarget always ends in this IOException.
        throw sneakyThrow(new IOException("Not implemented."));
    }

    // Throws a checked exception from a method that does not declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T satisfies the compiler, and at runtime the original exception is
        // thrown unchanged. The RuntimeException return type only lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }
}
