/*
 * Reads and writes GWPageJson as a structure with one required element, "widgets", using the child
 * serializer stored on GWPageJson. deserialize walks element indices until the decoder returns -1,
 * sets bit 0 of a mask when widgets is read and hands the mask and list to GWPageJson's
 * two-argument constructor. serialize writes page.widgets through the same child serializer.
 * GWPageCollection uses this serializer for each entry of its pages list.
 */
package org.sollerel.BelraRo.activelook;


import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class GWPageJsonSerializer implements GeneratedSerializer {
    public static final GWPageJsonSerializer INSTANCE = new GWPageJsonSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "org.sollerel.BelraRo.activelook.GWPageJson", INSTANCE, 1);
        // false marks "widgets" as not optional in the descriptor.
        serialDescriptor.addElement("widgets", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor desc = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder dec = decoder.beginStructure(desc);
        KSerializer[] childSerializers = GWPageJson.childSerializers;
        dec.decodeSequentially();
        boolean reading = true;
        int seenFields = 0;
        Object widgets = null;

        while (reading) {
            // -1 means the decoder has no more elements; only index 0 is known, anything else
            // throws UnknownFieldException.
            int index = dec.decodeElementIndex(desc);
            if (index != -1) {
                if (index == 0) {
                    seenFields |= 1;
                    // The earlier value goes back in as previousValue in case "widgets" appears
                    // more than once.
                    widgets = dec.decodeSerializableElement(desc, 0, childSerializers[0], widgets);
                } else {
                    throw new UnknownFieldException(index);
                }
            } else {
                reading = false;
            }
        }

        dec.endStructure(desc);
        // The mask is 1 if "widgets" was read and 0 if it never appeared, leaving widgets null.
        return new GWPageJson(seenFields, (List) widgets);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // A fresh array on each call, so callers can't overwrite GWPageJson's shared static entry.
        return new KSerializer[]{GWPageJson.childSerializers[0]};
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object value) {
        GWPageJson page = (GWPageJson) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(page, "value");
        PluginGeneratedSerialDescriptor desc = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder enc = encoder.beginStructure(desc);
        enc.encodeSerializableElement(desc, 0, GWPageJson.childSerializers[0], page.widgets);
        enc.endStructure(desc);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return new KSerializer[0];
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
