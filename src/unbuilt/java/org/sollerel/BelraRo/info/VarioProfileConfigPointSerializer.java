package org.sollerel.BelraRo.info;

import codec.StructureDecoder;
import codec.ValueDecoder;
import codec.ValueEncoder;
import com.google.android.gms.internal.mlkit_vision_barcode.x1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.UnknownFieldException;

public final class VarioProfileConfigPointSerializer implements kotlinx.serialization.internal.x_2 {
    public static final VarioProfileConfigPointSerializer INSTANCE = new VarioProfileConfigPointSerializer();
    public static final kotlinx.serialization.internal.z0_2 descriptor;

    static {
        kotlinx.serialization.internal.z0_2 pointDescriptor = new kotlinx.serialization.internal.z0_2("org.sollerel.BelraRo.info.VarioProfileConfigPoint",
                INSTANCE, 4);
        pointDescriptor.m("lift");
        pointDescriptor.m("freq");
        pointDescriptor.m("cycleMs");
        pointDescriptor.m("duty");
        descriptor = pointDescriptor;
    }

    @Override
    public final Object a(ValueDecoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        kotlinx.serialization.internal.z0_2 desc = VarioProfileConfigPointSerializer.descriptor;
        StructureDecoder structure = decoder.beginStructure(desc);
        structure.decodeSequentially();
        double lift = 0.0;
        int running = 1;
        int seenFields = 0;
        int freq = 0;
        int cycleMs = 0;
        int duty = 0;
        while (running != 0) {
            int index = structure.decodeElementIndex(desc);
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                throw new UnknownFieldException(index);
                            }
                            duty = structure.decodeIntElement(desc, 3);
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
        structure.endStructure(desc);
        return new VarioProfileConfigPoint(seenFields, lift, freq, cycleMs, duty);
    }

    @Override
    public final kotlinx.serialization.b_2[] b() {
        kotlinx.serialization.b_2[] childSerializers = new kotlinx.serialization.b_2[4];
        childSerializers[0] = kotlinx.serialization.internal.q_2.a;
        kotlinx.serialization.internal.e0_2 intSerializer = kotlinx.serialization.internal.e0_2.a;
        childSerializers[1] = intSerializer;
        childSerializers[2] = intSerializer;
        childSerializers[3] = intSerializer;
        return childSerializers;
    }

    @Override
    public final void e(ValueEncoder encoder, Object obj) {
        VarioProfileConfigPoint point = (VarioProfileConfigPoint) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(point, "value");
        kotlinx.serialization.internal.z0_2 desc = VarioProfileConfigPointSerializer.descriptor;
        kotlinx.serialization.json.internal.w_2 structure = ((kotlinx.serialization.json.internal.w_2) encoder).a(desc);
        structure.e(desc, 0);
        structure.d(point.lift);
        structure.i(1, point.freq, desc);
        structure.i(2, point.cycleMs, desc);
        structure.i(3, point.duty, desc);
        structure.o(desc);
    }

    @Override
    public final void c() {
        x1.k(this);
    }

    @Override
    public final kotlinx.serialization.descriptors.g_2 d() {
        return descriptor;
    }
}
