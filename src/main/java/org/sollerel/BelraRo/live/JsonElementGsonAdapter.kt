/*
 * A Gson adapter that writes a JsonElement by emitting its toString() text as raw JSON, or a JSON
 * null. Reading is not supported and always throws.
 */
package org.sollerel.BelraRo.live

import com.google.gson.TypeAdapter
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class JsonElementGsonAdapter : TypeAdapter<JsonElement?>() {
    override fun read(reader: JsonReader): JsonElement {
        throw UnsupportedOperationException("Deserialization not implemented")
    }

    override fun write(writer: JsonWriter, value: JsonElement?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.jsonValue(value.toString())
        }
    }
}
