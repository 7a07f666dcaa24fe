/*
 * Value type for one widget offered on the glasses: title and description resources, the widget's
 * class name and a create function. GlassWidgetRegistry uses className as the key in
 * widgetsByName.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

public final class GlassWidgetItem {
    public final int resTitle;
    public final int resDescription;
    public final String className;
    public final Function1 create;

    @Override
    public String toString() {
         return "GlassWidgetItem(resTitle=" + resTitle + ", resDescription=" + resDescription + ", className=" + className + ", create=" + create + ")";
    }

    @Override
    public int hashCode() {
         // Computed as ((resTitle*31 + resDescription)*31 + className hash)*31 + create hash. For
         // example, 1, 2, a className hash of 3 and a create hash of 4 give ((33*31) + 3)*31 + 4 =
         // 31810.
         return create.hashCode() + (((resTitle * 31 + resDescription) * 31) + className.hashCode()) * 31;
    }

    @Override
     public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GlassWidgetItem)) {
            return false;
        }
        GlassWidgetItem glassWidgetItem = (GlassWidgetItem) obj;
         // The int fields are compared first, then className and create through equals. Two
         // separately built create objects therefore make items unequal unless their own equals
         // reports a match.
         return resTitle != glassWidgetItem.resTitle ? false : this.resDescription != glassWidgetItem.resDescription ? false : Intrinsics.areEqual(className, glassWidgetItem.className) ? (Intrinsics.areEqual(create, glassWidgetItem.create)) : false;
    }

    public GlassWidgetItem(int resTitle, int resDescription, String className, Function1 create) {
         super();
         this.resTitle = resTitle;
         this.resDescription = resDescription;
         this.className = className;
         this.create = create;
    }
}
