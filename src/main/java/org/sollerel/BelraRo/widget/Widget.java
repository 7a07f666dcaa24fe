package org.sollerel.BelraRo.widget;

import android.view.View;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;

/**
 * A widget that creates its view and reports its capabilities.
 */
public interface Widget {
    
    /**
     * Get the widget to display in the main view
     * @param fragment
     */
    View createView(WidgetSettingsFragment fragment);
    
    /**
     * Rows derived from WidgetItem always answer false to these three queries.
     */
    boolean isEditable();
    
    boolean isResizable();
    
    boolean isCollapsed();
    
    void reset();
}
