/*
 * Returns the shared GWPageCollectionSerializer, the one serializer lookup for collections.
 */
package org.sollerel.BelraRo.activelook;

import kotlinx.serialization.KSerializer;

public final class GWPageCollectionCompanion {
    public final KSerializer serializer() {
        return GWPageCollectionSerializer.INSTANCE;
    }
}
