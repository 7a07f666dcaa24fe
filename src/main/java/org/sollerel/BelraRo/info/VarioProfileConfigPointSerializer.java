/*
 * Encodes and decodes VarioProfileConfigPoint as a structure of four required elements: lift,
 * freq, cycleMs and duty. The descriptor's element indices 0 to 3 are shared by deserialize,
 * serialize and childSerializers, so all of them must change together. Decoding sets one bit per
 * field read and leaves the completeness check to the point's seenFields constructor.
 */
package org.sollerel.BelraRo.info;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.UnknownFieldException;

public final class VarioProfileConfigPointSerializer implements GeneratedSerializer<VarioProfileConfigPoint> {
    public static final VarioProfileConfigPointSerializer INSTANCE = new VarioProfileConfigPointSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // Element order sets the indices used everywhere below, and the names are the keys written
        // and read. false marks each element as not optional.
        PluginGeneratedSerialDescriptor pointDescriptor = new PluginGeneratedSerialDescriptor("org.sollerel.BelraRo.info.VarioProfileConfigPoint",
                INSTANCE, 4);
        pointDescriptor.addElement("lift", false);
        pointDescriptor.addElement("freq", false);
        pointDescriptor.addElement("cycleMs", false);
        pointDescriptor.addElement("duty", false);
        descriptor = pointDescriptor;
    }

    @Override
    public final VarioProfileConfigPoint deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        SerialDescriptor desc = VarioProfileConfigPointSerializer.descriptor;
        CompositeDecoder structure = decoder.beginStructure(desc);
        // The loop reads fields by index whatever decodeSequentially returns.
        structure.decodeSequentially();
        double lift = 0.0;
        int running = 1;
        int seenFields = 0;
        int freq = 0;
        int cycleMs = 0;
        int duty = 0;
        while (running != 0) {
            int index = structure.decodeElementIndex(desc);
            // -1 is the decoder's end-of-structure marker. Any index outside 0 to 3 throws
            // UnknownFieldException.
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                throw new UnknownFieldException(index);
                            }
                            duty = structure.decodeIntElement(desc, 3);
                            // Bits 1, 2, 4 and 8 match the masks checked by the point constructor.
                            // A repeated key overwrites the value, and its bit is already set.
                            seenFields |= 8;
                            continue;
                        }
                        cycleMs = structure.decodeIntElement(desc, 2);
                        seenFields |= 4;
                        continue;
                    }
                    freq = structure.decodeIntElement(desc, 1);
                    seenFields |= 2;
                    continue;
                }
                lift = structure.decodeDoubleElement(desc, 0);
                seenFields |= 1;
                continue;
            }
            running = 0;
        }
        // endStructure must run before the object is built so the decoder sees the closing of the
        // structure. A missing field then throws from the constructor.
        structure.endStructure(desc);
        return new VarioProfileConfigPoint(seenFields, lift, freq, cycleMs, duty);
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        // The entries must be in the descriptor's order: one double, then three ints.
        KSerializer<?>[] childSerializers = new KSerializer<?>[4];
        childSerializers[0] = DoubleSerializer.INSTANCE;
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        childSerializers[1] = intSerializer;
        childSerializers[2] = intSerializer;
        childSerializers[3] = intSerializer;
        return childSerializers;
    }

    @Override
    public final void serialize(Encoder encoder, VarioProfileConfigPoint obj) {
        VarioProfileConfigPoint point = obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(point, "value");
        SerialDescriptor desc = VarioProfileConfigPointSerializer.descriptor;
        CompositeEncoder structure = encoder.beginStructure(desc);
        // All four fields are always written, so the encodeDefaults setting has no effect on this
        // type.
        structure.encodeDoubleElement(desc, 0, point.lift);
        structure.encodeIntElement(desc, 1, point.freq);
        structure.encodeIntElement(desc, 2, point.cycleMs);
        structure.encodeIntElement(desc, 3, point.duty);
        structure.endStructure(desc);
    }

    @Override
    public final KSerializer<?>[] typeParametersSerializers() {
        // VarioProfileConfigPoint has no type parameters, so the list is empty.
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
