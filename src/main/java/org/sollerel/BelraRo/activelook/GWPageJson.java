/*
 * Holds one stored glass page as a list of widget records. The two-argument constructor is the
 * decoding path and checks the seen-field mask before storing the list. The one-argument
 * constructor stores the list without checks, and equality, hash and text form depend on the list
 * alone.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class GWPageJson {
    public static final GWPageJsonCompanion Companion = new GWPageJsonCompanion();
    /**
     * The single field is decoded as a list of widget placement records.
     */
    public static final kotlinx.serialization.KSerializer[] childSerializers = {new kotlinx.serialization.internal.ArrayListSerializer(GWPageWidgetJsonSerializer.INSTANCE)};
    public final List widgets;

    public GWPageJson(final int seenMask, final List widgets)
    {
        // Bit 0 marks the widgets field, and if the decoder never saw it the missing field is
        // reported.
        if (1 != (seenMask & 0x1)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seenMask, 1, GWPageJsonSerializer.descriptor);
            throw null;
        }
        this.widgets = widgets;
    }

    public GWPageJson(final List widgets) {
        this.widgets = widgets;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GWPageJson)) {
            return false;
        }
        final GWPageJson gwPageJson = (GWPageJson)o;
        return Intrinsics.areEqual(this.widgets, gwPageJson.widgets);
    }

    @Override
    public final int hashCode() {
        return this.widgets.hashCode();
    }

    @Override
    public final String toString() {
        return "GWPageJson(widgets=" + this.widgets + ")";
    }
}
