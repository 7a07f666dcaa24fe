/*
 * Holds one stored widget placement: grid position and span, a class name looked up in the widget
 * registry, and free-form JSON options handed to the widget factory. GWPageWidgetJsonSerializer
 * builds these records through the mask-checking constructor. WidgetManager.fromJson then turns
 * each record into a PlacedWidget.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

public final class GWPageWidgetJson {
    public static final GWPageWidgetJsonCompanion Companion = new GWPageWidgetJsonCompanion();
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String wClass;
    public final kotlinx.serialization.json.JsonObject options;

    public GWPageWidgetJson(final int seenMask, final int x, final int y, final int width, final int height, final String wClass, final kotlinx.serialization.json.JsonObject options) {
        // 63 has the low six bits set, one per field in descriptor order. A record missing wClass
        // (bit 0x10) gives a masked value of 47, not 63, so decoding fails instead of yielding a
        // half-filled record.
        if (63 != (seenMask & 63)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seenMask, 63, GWPageWidgetJsonSerializer.descriptor);
            throw null;
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.wClass = wClass;
        this.options = options;
    }

    @Override
    public final int hashCode() {
        return ((((this.x * 31 + this.y) * 31 + this.width) * 31 + this.height) * 31 + this.wClass.hashCode()) * 31 + this.options.hashCode();
    }

    /**
     * Direct construction only rejects a null options object; wClass is stored as given.
     */
    public GWPageWidgetJson(final int x, final int y, final int width, final int height, final String wClass, final kotlinx.serialization.json.JsonObject options) {
        Intrinsics.checkNotNullParameter(options, "options");
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.wClass = wClass;
        this.options = options;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GWPageWidgetJson)) {
            return false;
        }
        final GWPageWidgetJson gwPageWidgetJson = (GWPageWidgetJson)o;
        return this.x == gwPageWidgetJson.x && this.y == gwPageWidgetJson.y && this.width == gwPageWidgetJson.width && this.height == gwPageWidgetJson.height && Intrinsics.areEqual(this.wClass, gwPageWidgetJson.wClass) && Intrinsics.areEqual(this.options, gwPageWidgetJson.options);
    }

    @Override
    public final String toString() {
        return "GWPageWidgetJson(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", wClass=" + this.wClass + ", options=" + this.options + ")";
    }
}
