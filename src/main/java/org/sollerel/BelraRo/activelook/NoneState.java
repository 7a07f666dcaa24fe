/*
 * Stateless singleton for the designer state in which no widget is selected.
 */
package org.sollerel.BelraRo.activelook;

public final class NoneState extends DesignState {
    public static final NoneState NONE = new NoneState();

    @Override
    public GlassWidgetFrame getSelectedWidget() {
        return null;
    }
}
