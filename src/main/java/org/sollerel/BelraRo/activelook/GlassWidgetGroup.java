/*
 * Value type for a group of GlassWidgetItem entries built by GlassWidgetRegistry. Equality and
 * hashing cover the title resource, the item list and the debug flag.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class GlassWidgetGroup {
    /**
     * An integer resource id; for generated groups the registry fills it from WidgetSpec.zoneId.
     */
    public final int resName;

    public final List items;

    /**
     * False for the built-in group; generated groups take WidgetSpec.enabled.
     */
    public final boolean isDebug;

    @Override
    public String toString() {
         return new StringBuilder("GlassWidgetGroup(resName=").append(this.resName).append(", items=").append(items).append(", isDebug=").append(this.isDebug).append(')').toString();
    }

    @Override
     public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GlassWidgetGroup)) {
            return false;
        }
        GlassWidgetGroup glassWidgetGroup = (GlassWidgetGroup) obj;
        if (this.resName != glassWidgetGroup.resName || !Intrinsics.areEqual(items, glassWidgetGroup.items) || this.isDebug != glassWidgetGroup.isDebug) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
         // Example: resName 2, an items hash of 5 and isDebug true give (2*31 + 5)*31 + 1 = 2078.
         return (this.isDebug ? 1 : 0) + (items.hashCode() + (this.resName * 31)) * 31;
    }

    public GlassWidgetGroup(int resName, List items, boolean isDebug) {
         super();
         this.resName = resName;
         this.items = items;
         this.isDebug = isDebug;
    }
}
