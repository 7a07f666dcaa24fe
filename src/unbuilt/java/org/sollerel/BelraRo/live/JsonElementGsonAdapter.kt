package org.sollerel.BelraRo.live

import com.google.gson.TypeAdapter
import unnamed.JsonElement
import unnamed.JsonFileReader
import unnamed.JsonFileWriter

class JsonElementGsonAdapter : TypeAdapter<JsonElement?>() {
    override fun read(reader: JsonFileReader): JsonElement {
        throw UnsupportedOperationException("Deserialization not implemented")
    }

    override fun write(writer: JsonFileWriter, value: JsonElement?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.jsonValue(value.toString())
        }
    }
}
