/*
 * Designer state holding one selected widget. Two states are equal and hash alike exactly when
 * their widgets are equal, and toString labels the state SELECTED.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

public final class SelectedState extends DesignState {
    public final GlassWidgetFrame selectedWidget;

    @Override
    public String toString() {
         return "SELECTED(selectedWidget=" + this.selectedWidget + ')';
    }

    @Override
     public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SelectedState)) {
            return false;
        }
        SelectedState selectedState = (SelectedState) other;
        if (!Intrinsics.areEqual(selectedWidget, (selectedState.selectedWidget))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the widget's own hash; the constructor's null check ensures there is always one
        // to take.
        return selectedWidget.hashCode();
    }

    public SelectedState(GlassWidgetFrame selectedWidget) {
         super();
         // A null widget throws here, so getSelectedWidget never returns null from this state.
         Intrinsics.checkNotNullParameter(selectedWidget, "selectedWidget");
         this.selectedWidget = selectedWidget;
    }

    @Override
    public GlassWidgetFrame getSelectedWidget() {
        return this.selectedWidget;
    }
}
