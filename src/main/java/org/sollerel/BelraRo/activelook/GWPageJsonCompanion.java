/*
 * Returns the shared GWPageJsonSerializer used to encode and decode single pages.
 */
package org.sollerel.BelraRo.activelook;

import kotlinx.serialization.KSerializer;

public final class GWPageJsonCompanion {
    public final KSerializer serializer() {
        return GWPageJsonSerializer.INSTANCE;
    }
}
