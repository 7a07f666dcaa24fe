package org.sollerel.BelraRo.info;

public final class Companion {

    public final kotlinx.serialization.b_2 serializer() {
        return VarioProfileConfigPointSerializer.INSTANCE;
    }
}
