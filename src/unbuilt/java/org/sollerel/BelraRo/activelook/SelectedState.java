package org.sollerel.BelraRo.activelook;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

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
        if (!n9_2.c(selectedWidget, (selectedState.selectedWidget))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return selectedWidget.hashCode();
    }

    public SelectedState(GlassWidgetFrame selectedWidget) {
         super();
         n9_2.i("selectedWidget", selectedWidget);
         this.selectedWidget = selectedWidget;
    }

    @Override
    public GlassWidgetFrame getSelectedWidget() {
        return this.selectedWidget;
    }
}
