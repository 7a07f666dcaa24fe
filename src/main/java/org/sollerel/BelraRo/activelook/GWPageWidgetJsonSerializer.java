/*
 * Converts widget placement records to and from kotlinx.serialization structures using a fixed
 * six-element descriptor. The element order (x, y, width, height, wClass, options) fixes the
 * indices that deserialize switches on, that serialize writes and that childSerializers lists, so
 * all three must change together. Decoding collects fields in any order into locals and sets one
 * bit per field seen. The record constructor then rejects any input that is missing a field.
 */
package org.sollerel.BelraRo.activelook;

import kotlinx.serialization.KSerializer;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.UnknownFieldException;

public final class GWPageWidgetJsonSerializer implements kotlinx.serialization.internal.GeneratedSerializer {
    public static final GWPageWidgetJsonSerializer INSTANCE = new GWPageWidgetJsonSerializer();
    /**
     * Built once in the static block and shared by every encode and decode call.
     */
    public static final kotlinx.serialization.internal.PluginGeneratedSerialDescriptor descriptor;

    static {
        // Six elements, each added with optional set to false, so every field is required when
        // decoding.
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("org.sollerel.BelraRo.activelook.GWPageWidgetJson", INSTANCE, 6);
        pluginGeneratedSerialDescriptor.addElement("x", false);
        pluginGeneratedSerialDescriptor.addElement("y", false);
        pluginGeneratedSerialDescriptor.addElement("width", false);
        pluginGeneratedSerialDescriptor.addElement("height", false);
        pluginGeneratedSerialDescriptor.addElement("wClass", false);
        pluginGeneratedSerialDescriptor.addElement("options", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor descriptor2 = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder beginStructure = decoder.beginStructure(descriptor2);
        beginStructure.decodeSequentially();
        Object options = null;
        String wClass = null;
        boolean z = true;
        // Bit n is set when element n is read, so a complete record ends with a mask of 63.
        int seenMask = 0;
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        while (z) {
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor2);
            switch (decodeElementIndex) {
                // The decoder returns -1 when the structure has no more elements, which ends the
                // loop.
                case -1:
                    z = false;
                    continue;
                // An element read twice overwrites the earlier local and sets its bit again.
                case 0:
                    x = beginStructure.decodeIntElement(descriptor2, 0);
                    seenMask |= 1;
                    continue;
                case 1:
                    y = beginStructure.decodeIntElement(descriptor2, 1);
                    seenMask |= 2;
                    continue;
                case 2:
                    width = beginStructure.decodeIntElement(descriptor2, 2);
                    seenMask |= 4;
                    continue;
                case 3:
                    height = beginStructure.decodeIntElement(descriptor2, 3);
                    seenMask |= 8;
                    continue;
                case 4:
                    wClass = beginStructure.decodeStringElement(descriptor2, 4);
                    seenMask |= 0x10;
                    continue;
                case 5:
                    options = beginStructure.decodeSerializableElement(descriptor2, 5, kotlinx.serialization.json.JsonObjectSerializer.INSTANCE, options);
                    seenMask |= 0x20;
                    continue;
                default:
                    // An index outside 0..5 means the decoder reported an element this descriptor
                    // does not define.
                    throw new UnknownFieldException(decodeElementIndex);
            }
        }
        beginStructure.endStructure(descriptor2);
        // Missing fields leave their locals at 0 or null, and the constructor's mask check throws
        // before such values are kept.
        return new GWPageWidgetJson(seenMask, x, y, width, height, wClass, (kotlinx.serialization.json.JsonObject) options);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Same order as the descriptor: four int fields, the class name string, then the JSON
        // object.
        KSerializer[] serializers = new KSerializer[6];
        kotlinx.serialization.internal.IntSerializer intSerializer = kotlinx.serialization.internal.IntSerializer.INSTANCE;
        serializers[0] = intSerializer;
        serializers[1] = intSerializer;
        serializers[2] = intSerializer;
        serializers[3] = intSerializer;
        serializers[4] = kotlinx.serialization.internal.StringSerializer.INSTANCE;
        serializers[5] = kotlinx.serialization.json.JsonObjectSerializer.INSTANCE;
        return serializers;
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object obj) {
        GWPageWidgetJson gWPageWidgetJson = (GWPageWidgetJson) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(gWPageWidgetJson, "value");
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor descriptor2 = descriptor;
        // Fields are written in index order inside one structure, which endStructure closes.
        kotlinx.serialization.encoding.CompositeEncoder beginStructure = encoder.beginStructure(descriptor2);
        beginStructure.encodeIntElement(descriptor2, 0, gWPageWidgetJson.x);
        beginStructure.encodeIntElement(descriptor2, 1, gWPageWidgetJson.y);
        beginStructure.encodeIntElement(descriptor2, 2, gWPageWidgetJson.width);
        beginStructure.encodeIntElement(descriptor2, 3, gWPageWidgetJson.height);
        String wClass = gWPageWidgetJson.wClass;
        // wClass is checked here because direct construction does not check it for null.
        Intrinsics.checkNotNullParameter(wClass, "value");
        beginStructure.encodeStringElement(descriptor2, 4, wClass);
        beginStructure.encodeSerializableElement(descriptor2, 5, kotlinx.serialization.json.JsonObjectSerializer.INSTANCE, gWPageWidgetJson.options);
        beginStructure.endStructure(descriptor2);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // The record has no type parameters, so no argument serializers are needed.
        return new KSerializer[0];
    }

    @Override
    public final kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
