package org.sollerel.BelraRo.widget;

import android.widget.RelativeLayout;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;

/**
 * Base of named widgets that notify a listener when their settings change.
 */
abstract public class WidgetItem implements Widget {
    
    /**
     * Serializes this row's value; loadSettings must accept what this returns.
     */
    public abstract com.google.gson.JsonElement saveSettings();
    
    public abstract void loadSettings(com.google.gson.JsonElement obj);

    public WidgetUpdateListener listener;
    public final int style;
    public final String name;

    /**
     * Style 0 means the row is not indented.
     */
    public WidgetItem(String name) {
        this.name = name;
        this.style = 0;
    }

    public WidgetItem(String name, int style) {
        this.name = name;
        this.style = style;
    }
    
    /** The listener told of changes of this setting (the owner widget or a dependent setting). */
    public void setListener(WidgetUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the settings page once all its rows are built, so that a row can show or hide
     * itself by the state of the rows it depends on; a plain row is always shown.
     */
    public void updateVisibility() {
    }

    /**
     * Does nothing when no listener is set.
     */
    public final void notifyListener() {
        if (listener != null)
            listener.onChanged(this);
    }

    /** Creates the container layout for this widget's style.
     * */
    public final RelativeLayout createLayout(WidgetSettingsFragment fragment) {
        RelativeLayout layout = new RelativeLayout(fragment.requireContext());
        // a style above 0 indents the row (an option that belongs to the row above)
        int indent = Math.round(style * 16 * fragment.getResources().getDisplayMetrics().density);
        layout.setPadding(indent, 0, 0, 0);
        return layout;
    }

    /**
     * Settings rows are never editable, resizable or collapsed, and reset does nothing.
     */
    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final boolean isResizable() {
        return false;
    }
    
    @Override
    public final boolean isCollapsed() {
        return false;
    }

    @Override
    public final void reset() {
    }
    
}
