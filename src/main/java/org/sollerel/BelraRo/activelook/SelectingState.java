/*
 * Designer state while a selection is in progress. It holds the widget being selected and the
 * previously selected one, which may be null, and reports selectedWidget as the current selection.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

public final class SelectingState extends DesignState {
    public final GlassWidgetFrame selectedWidget;
    /**
     * May be null. hashCode maps null to 0, and equals treats two null values as equal.
     */
    public final GlassWidgetFrame previous;

    @Override
    public int hashCode() {
         GlassWidgetFrame glassWidgetFrame = this.previous;
         // Example: a widget hash of 7 with previous null gives 7*31 + 0 = 217.
         return (selectedWidget.hashCode() * 31) + (glassWidgetFrame == null ? 0 : glassWidgetFrame.hashCode());
    }

    @Override
    public GlassWidgetFrame getSelectedWidget() {
         return selectedWidget;
    }

    public SelectingState(GlassWidgetFrame selectedWidget, GlassWidgetFrame previous) {
         this.selectedWidget = selectedWidget;
         this.previous = previous;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectingState)) {
            return false;
        }
        SelectingState selectingState = (SelectingState) obj;
        if (!Intrinsics.areEqual(selectedWidget, selectingState.selectedWidget) || !Intrinsics.areEqual(previous, selectingState.previous)) {
            return false;
        }
        return true;
    }

    @Override
     public String toString() {
         return "SELECTING(selectedWidget=" + selectedWidget + ", previous=" + previous + ')';
    }
}
