package org.sollerel.BelraRo.widget;

import kotlin.jvm.internal.Intrinsics;

import app.widget.draw.ColorKind;

import java.util.List;

public final class WidgetDisplayOptions {
    public List items;
    public ColorKind colorKind;
    public int value;

    @Override
    public final boolean equals(Object other) {
        if(!(other instanceof WidgetDisplayOptions)) {
            return false;
        }

        WidgetDisplayOptions o = (WidgetDisplayOptions)other;
        return Intrinsics.areEqual(this.items, o.items) && this.colorKind == o.colorKind && this.value == o.value;
    }

    @Override
    public final int hashCode() {
        return ((this.items.hashCode() * 31 + this.colorKind.hashCode()) * 31) + this.value;
    }

    public WidgetDisplayOptions() {
        super();
        this.items = kotlin.collections.s_2.e;
        this.colorKind = ColorKind.NORMAL;
    }
}
