/*
 * Mutable options for a widget: a list of item strings, a color mode and a priority. Defaults are
 * an empty list, NORMAL and 0. equals and hashCode both cover all three fields.
 */
package org.sollerel.BelraRo.widget;

import kotlin.jvm.internal.Intrinsics;

import app.widget.draw.ColorKind;

import java.util.List;

public final class WidgetDisplayOptions {
    public List<String> items;
    public ColorKind colorMode;
    public int priority;

    @Override
    public final boolean equals(Object other) {
        if(!(other instanceof WidgetDisplayOptions)) {
            return false;
        }

        WidgetDisplayOptions o = (WidgetDisplayOptions)other;
        return Intrinsics.areEqual(this.items, o.items) && this.colorMode == o.colorMode && this.priority == o.priority;
    }

    @Override
    public final int hashCode() {
        // Same fields as equals; items and colorMode must be non-null here.
        return ((this.items.hashCode() * 31 + this.colorMode.hashCode()) * 31) + this.priority;
    }

    public final void setItems(List<String> items) {
        // Stores the given list reference as is.
        this.items = items;
    }

    /** The alignment the lines are drawn with (drawFittedText's alignment/lineAlignment). */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public WidgetDisplayOptions() {
        super();
        this.items = kotlin.collections.CollectionsKt.emptyList();
        this.colorMode = ColorKind.NORMAL;
    }
}
