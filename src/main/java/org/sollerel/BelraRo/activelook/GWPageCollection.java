/*
 * Serializable holder for a list of pages, each element encoded by GWPageJsonSerializer inside an
 * ArrayListSerializer. The static Companion hands out GWPageCollectionSerializer, whose
 * deserialize calls the two-argument constructor with a bitmask of the fields it read. The
 * one-argument constructor is for building collections in code. Equality, hash and text form all
 * come from the list alone.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlinx.serialization.KSerializer;

public final class GWPageCollection
{
    public static final GWPageCollectionCompanion Companion;
    public static final KSerializer[] childSerializers;
    public final List pages;

    static {
        Companion = new GWPageCollectionCompanion();
        // Index 0 lines up with the single "pages" element of the serializer's descriptor, which
        // reads this array by that index.
        childSerializers = new KSerializer[] { new kotlinx.serialization.internal.ArrayListSerializer(GWPageJsonSerializer.INSTANCE) };
    }

    public GWPageCollection(final int n, final List pages) {
        // "pages" is required when deserializing
        if (0x1 != (n & 0x1)) {
            // Bit 0 marks that "pages" was read; a mask of 0 reports a missing field against the
            // collection's descriptor.
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(n, 1, GWPageCollectionSerializer.descriptor);
            throw null;
        }
        this.pages = pages;
    }

    /**
     * Building a collection in code skips the field-mask check.
     */
    public GWPageCollection(final List pages) {
        this.pages = pages;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GWPageCollection)) {
            return false;
        }
        final GWPageCollection gwPageCollection = (GWPageCollection)o;
        return Intrinsics.areEqual(this.pages, gwPageCollection.pages);
    }

    @Override
    public int hashCode() {
        return this.pages.hashCode();
    }

    @Override
    public String toString() {
        return "GWPageCollection(pages=" + this.pages + ")";
    }
}
