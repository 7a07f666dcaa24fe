/*
 * Instruction that shows text through a layout placed at pageItem's position. GlassProcessor tells
 * new layouts from ones already shown by using equals, which compares both pageItem and text. So
 * the same placement with changed text counts as new and is shown again.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.activelook.GlassPageItem;
import org.sollerel.BelraRo.activelook.TextLayoutBase;

public final class GWLayout extends GWInstruction {

    public final GlassPageItem pageItem;

    public final String text;

    public GWLayout(GlassPageItem pageItem, String str) {
        super();
        // Only the text is null-checked here.
        Intrinsics.checkNotNullParameter(str, "str");
        this.pageItem = pageItem;
        this.text = str;
    }

    @Override
    public final GWInstruction translate(int offsetX, int offsetY) {
        // Builds a new GlassPageItem at the shifted position with the same layout and keeps the
        // text; for example (5,8) with offset (2,-3) becomes (7,5).
        TextLayoutBase layout = this.pageItem.layout;
        Intrinsics.checkNotNullParameter(layout, "layout");
        return new GWLayout(
                new GlassPageItem(
                        this.pageItem.x + offsetX,
                        this.pageItem.y + offsetY,
                        layout
                ),
                this.text
        );
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GWLayout) {
                GWLayout layoutItem = (GWLayout) other;
                if (!Intrinsics.areEqual(this.pageItem, layoutItem.pageItem)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.text, layoutItem.text)) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.pageItem.hashCode() * 31 + this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "GWLayout(pageItem=" + this.pageItem + ", str=" + this.text + ")";
    }
}
