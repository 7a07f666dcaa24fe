package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

import geo.EarthModel;
import geometry.Pair2;
import helpers.AngleMath;
import mapping.AckStatusMapper;

public final class DragState extends DesignState {
    public final GlassWidgetFrame selectedWidget;
    public final Pair2 start;
 public final int cp;

    @Override
    public String toString() {
         return "DRAG(selectedWidget=" + this.selectedWidget + ", start=" + this.start + ", cp=" + EarthModel.nameOf(this.cp) + ", startTime=" + startTime + ')';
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
        if (!(other instanceof DragState)) {
            return false;
        }
        DragState dragState = (DragState) other;
        if (Intrinsics.areEqual(selectedWidget, dragState.selectedWidget) && Intrinsics.areEqual(start, dragState.start) && this.cp == dragState.cp) {
            if (this.startTime == dragState.startTime) {
                return true;
            }
            return false;
        }
        return false;
    }

 public final long startTime;

    public DragState(GlassWidgetFrame selectedWidget, Pair2 start, int cp, long startTime) {
         super();
         Intrinsics.checkNotNullParameter(selectedWidget, "selectedWidget");
         AngleMath.checkEnumNotNull("cp", cp);
         this.selectedWidget = selectedWidget;
         this.start = start;
         this.cp = cp;
         this.startTime = startTime;
    }

    @Override
    public int hashCode() {
         return (AckStatusMapper.ordinalOf(this.cp) + ((start.hashCode() + (selectedWidget.hashCode() * 31)) * 31)) * 31 + (int) (this.startTime ^ (this.startTime >>> 32));
    }
}
