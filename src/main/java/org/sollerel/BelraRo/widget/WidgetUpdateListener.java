package org.sollerel.BelraRo.widget;

/**
 * MapWidgetUpdater implements this and picks its reaction by mode.
 */
public interface WidgetUpdateListener {
    /**
     * Called when a widget reports a change.
     */
    public void onChanged(WidgetItem widget);
}
