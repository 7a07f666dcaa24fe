package org.sollerel.BelraRo.activelook;

import com.google.android.gms.internal.mlkit_vision_barcode.x1;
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
        serialDescriptor.m("pages");
        descriptor = serialDescriptor;
    }

    @Override
    public final Object a(ra.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor desc = descriptor;
        ra.a_2 dec = decoder.c(desc);
        KSerializer[] childSerializers = GWPageCollection.childSerializers;
        dec.m();
        boolean reading = true;
        int seenFields = 0;
        Object pages = null;

        while (reading) {
            int index = dec.l(desc);
            if (index != -1) {
                if (index == 0) {
                    seenFields |= 1;
                    pages = dec.A(desc, 0, childSerializers[0], pages);
                } else {
                    throw new UnknownFieldException(index);
                }
            } else {
                reading = false;
            }
        }

        dec.o(desc);
        return new GWPageCollection(seenFields, (List) pages);
    }

    @Override
    public final KSerializer[] b() {
        return new KSerializer[]{GWPageCollection.childSerializers[0]};
    }

    @Override
    public final void e(ra.c_2 encoder, Object value) {
        GWPageCollection collection = (GWPageCollection) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(collection, "value");
        PluginGeneratedSerialDescriptor desc = descriptor;
        kotlinx.serialization.json.internal.w_2 enc = ((kotlinx.serialization.json.internal.w_2) encoder).a(desc);
        enc.k(desc, 0, GWPageCollection.childSerializers[0], collection.pages);
        enc.o(desc);
    }

    @Override
    public final void c() {
        x1.k(this);
    }

    @Override
    public final SerialDescriptor d() {
        return descriptor;
    }
}
