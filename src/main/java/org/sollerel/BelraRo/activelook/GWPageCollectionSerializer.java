/*
 * Reads and writes GWPageCollection as a structure with one required element, "pages". deserialize
 * loops over element indices until the decoder returns -1, sets a mask bit for each one seen and
 * passes the mask to the collection's constructor, which rejects input without pages. serialize
 * writes the list through the same child serializer, so both directions share one element
 * encoding.
 */
package org.sollerel.BelraRo.activelook;


import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class GWPageCollectionSerializer implements GeneratedSerializer {
    public static final GWPageCollectionSerializer INSTANCE = new GWPageCollectionSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "org.sollerel.BelraRo.activelook.GWPageCollection", INSTANCE, 1);
        // false marks "pages" as not optional in the descriptor.
        serialDescriptor.addElement("pages", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor desc = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder dec = decoder.beginStructure(desc);
        KSerializer[] childSerializers = GWPageCollection.childSerializers;
        dec.decodeSequentially();
        boolean reading = true;
        int seenFields = 0;
        Object pages = null;

        while (reading) {
            // -1 ends the structure; any index other than 0 is an unknown field and aborts
            // decoding.
            int index = dec.decodeElementIndex(desc);
            if (index != -1) {
                if (index == 0) {
                    seenFields |= 1;
                    // The earlier value goes back in as previousValue in case "pages" appears more
                    // than once.
                    pages = dec.decodeSerializableElement(desc, 0, childSerializers[0], pages);
                } else {
                    throw new UnknownFieldException(index);
                }
            } else {
                reading = false;
            }
        }

        dec.endStructure(desc);
        // If "pages" never appeared, seenFields is 0 and the constructor throws instead of
        // building a collection around a null list.
        return new GWPageCollection(seenFields, (List) pages);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // A fresh array on each call, so callers can't overwrite the shared static entry.
        return new KSerializer[]{GWPageCollection.childSerializers[0]};
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object value) {
        GWPageCollection collection = (GWPageCollection) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(collection, "value");
        PluginGeneratedSerialDescriptor desc = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder enc = encoder.beginStructure(desc);
        // Same child serializer and index as deserialize, so written output reads back into an
        // equal collection.
        enc.encodeSerializableElement(desc, 0, GWPageCollection.childSerializers[0], collection.pages);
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
