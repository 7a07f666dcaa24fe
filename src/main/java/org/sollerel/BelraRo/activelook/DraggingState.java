/*
 * Designer state while a widget is being dragged. It holds the widget, the start position pair,
 * the control point being moved and the start time, and has value equality over all four fields.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

public final class DraggingState extends DesignState {
    public final GlassWidgetFrame selectedWidget;
    public final Pair start;
 /**
  * Integer control-point code, checked by ControlPoint.checkValid in the constructor; toString and
  * hashCode convert it to a name and an ordinal through ControlPoint.
  */
 public final int cp;

    @Override
    public String toString() {
         return "DRAG(selectedWidget=" + this.selectedWidget + ", start=" + this.start + ", cp=" + ControlPoint.nameOf(this.cp) + ", startTime=" + startTime + ')';
    }

    @Override
    public GlassWidgetFrame getSelectedWidget() {
         return this.selectedWidget;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DraggingState)) {
            return false;
        }
        DraggingState dragState = (DraggingState) other;
        // equals compares the same four fields that hashCode mixes, so equal states always hash
        // alike.
        if (Intrinsics.areEqual(selectedWidget, dragState.selectedWidget) && Intrinsics.areEqual(start, dragState.start) && this.cp == dragState.cp) {
            if (this.startTime == dragState.startTime) {
                return true;
            }
            return false;
        }
        return false;
    }

 public final long startTime;

    public DraggingState(GlassWidgetFrame selectedWidget, Pair start, int cp, long startTime) {
         super();
         // A null widget throws here; start is stored without a check.
         Intrinsics.checkNotNullParameter(selectedWidget, "selectedWidget");
         ControlPoint.checkValid("cp", cp);
         this.selectedWidget = selectedWidget;
         this.start = start;
         this.cp = cp;
         this.startTime = startTime;
    }

    @Override
    public int hashCode() {
         // The fields are mixed with the usual multiply-by-31 scheme, and the long is folded by
         // XORing its two halves. For example, a startTime of 2^32 + 5 contributes 1 ^ 5 = 4.
         return (ControlPoint.ordinalOf(this.cp) + ((start.hashCode() + (selectedWidget.hashCode() * 31)) * 31)) * 31 + (int) (this.startTime ^ (this.startTime >>> 32));
    }
}
