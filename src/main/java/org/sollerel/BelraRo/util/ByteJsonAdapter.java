/*
 * Gson adapter that stores a byte array as one Base64 JSON string and decodes it back.
 */
package org.sollerel.BelraRo.util;

import android.util.Base64;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ByteJsonAdapter extends TypeAdapter {
    @Override
    public final void write(JsonWriter out, Object obj) throws IOException {
        // Any value that is not a byte array fails here with a ClassCastException.
        byte[] array = (byte[])obj;

        out.value(Base64.encodeToString(array, Base64.NO_WRAP));
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        // NO_WRAP on both sides keeps the string free of line breaks.
        return Base64.decode(in.nextString(), Base64.NO_WRAP);
    }
}
