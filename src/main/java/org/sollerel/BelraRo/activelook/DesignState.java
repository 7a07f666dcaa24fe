package org.sollerel.BelraRo.activelook;

/**
 * Base type for designer states, each reporting which widget, if any, is selected.
 */
public abstract class DesignState {
    public abstract GlassWidgetFrame getSelectedWidget();
}
