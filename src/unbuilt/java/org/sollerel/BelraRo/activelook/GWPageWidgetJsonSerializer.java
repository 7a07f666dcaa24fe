package org.sollerel.BelraRo.activelook;

import com.google.android.gms.internal.mlkit_vision_barcode.x1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.UnknownFieldException;

public final class GWPageWidgetJsonSerializer implements kotlinx.serialization.internal.x_2 {
    public static final GWPageWidgetJsonSerializer INSTANCE = new GWPageWidgetJsonSerializer();
    public static final kotlinx.serialization.internal.z0_2 descriptor;

    static {
        kotlinx.serialization.internal.z0_2 pluginGeneratedSerialDescriptor = new kotlinx.serialization.internal.z0_2("org.sollerel.BelraRo.activelook.GWPageWidgetJson", INSTANCE, 6);
        pluginGeneratedSerialDescriptor.m("x");
        pluginGeneratedSerialDescriptor.m("y");
        pluginGeneratedSerialDescriptor.m("width");
        pluginGeneratedSerialDescriptor.m("height");
        pluginGeneratedSerialDescriptor.m("wClass");
        pluginGeneratedSerialDescriptor.m("options");
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final Object a(ra.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        kotlinx.serialization.internal.z0_2 descriptor2 = descriptor;
        ra.a_2 beginStructure = decoder.c(descriptor2);
        beginStructure.m();
        Object options = null;
        String wClass = null;
        boolean z = true;
        int seenMask = 0;
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        while (z) {
            int decodeElementIndex = beginStructure.l(descriptor2);
            switch (decodeElementIndex) {
                case -1:
                    z = false;
                    continue;
                case 0:
                    x = beginStructure.u(descriptor2, 0);
                    seenMask |= 1;
                    continue;
                case 1:
                    y = beginStructure.u(descriptor2, 1);
                    seenMask |= 2;
                    continue;
                case 2:
                    width = beginStructure.u(descriptor2, 2);
                    seenMask |= 4;
                    continue;
                case 3:
                    height = beginStructure.u(descriptor2, 3);
                    seenMask |= 8;
                    continue;
                case 4:
                    wClass = beginStructure.g(descriptor2, 4);
                    seenMask |= 0x10;
                    continue;
                case 5:
                    options = beginStructure.A(descriptor2, 5, sa.y_2.a, options);
                    seenMask |= 0x20;
                    continue;
                default:
                    throw new UnknownFieldException(decodeElementIndex);
            }
        }
        beginStructure.o(descriptor2);
        return new GWPageWidgetJson(seenMask, x, y, width, height, wClass, (sa.w_2) options);
    }

    @Override
    public final kotlinx.serialization.b_2[] b() {
        kotlinx.serialization.b_2[] serializers = new kotlinx.serialization.b_2[6];
        kotlinx.serialization.internal.e0_2 intSerializer = kotlinx.serialization.internal.e0_2.a;
        serializers[0] = intSerializer;
        serializers[1] = intSerializer;
        serializers[2] = intSerializer;
        serializers[3] = intSerializer;
        serializers[4] = kotlinx.serialization.internal.k1_2.a;
        serializers[5] = sa.y_2.a;
        return serializers;
    }

    @Override
    public final void e(ra.c_2 encoder, Object obj) {
        GWPageWidgetJson gWPageWidgetJson = (GWPageWidgetJson) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(gWPageWidgetJson, "value");
        kotlinx.serialization.internal.z0_2 descriptor2 = descriptor;
        kotlinx.serialization.json.internal.w_2 beginStructure = ((kotlinx.serialization.json.internal.w_2) encoder).a(descriptor2);
        beginStructure.i(0, gWPageWidgetJson.x, descriptor2);
        beginStructure.i(1, gWPageWidgetJson.y, descriptor2);
        beginStructure.i(2, gWPageWidgetJson.width, descriptor2);
        beginStructure.i(3, gWPageWidgetJson.height, descriptor2);
        String wClass = gWPageWidgetJson.wClass;
        Intrinsics.checkNotNullParameter(wClass, "value");
        beginStructure.e(descriptor2, 4);
        beginStructure.n(wClass);
        beginStructure.k(descriptor2, 5, sa.y_2.a, gWPageWidgetJson.options);
        beginStructure.o(descriptor2);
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
