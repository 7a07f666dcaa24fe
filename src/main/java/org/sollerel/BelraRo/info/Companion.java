/*
 * Returns the shared VarioProfileConfigPoint serializer instance.
 */
package org.sollerel.BelraRo.info;

public final class Companion {

    public final kotlinx.serialization.KSerializer<VarioProfileConfigPoint> serializer() {
        return VarioProfileConfigPointSerializer.INSTANCE;
    }
}
