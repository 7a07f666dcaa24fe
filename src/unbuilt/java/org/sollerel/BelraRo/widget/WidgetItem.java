package org.sollerel.BelraRo.widget;

import android.widget.RelativeLayout;

import com.google.android.gms.internal.mlkit_vision_barcode.rc_2;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;

/**
 * Base of named widgets that notify a listener when their settings change.
 */
abstract public class WidgetItem implements Widget {
    
    public abstract com.google.gson.JsonElement saveSettings();
    
    public abstract void loadSettings(com.google.gson.JsonElement obj);

    public WidgetUpdateListener listener;
    public final int style;
    public final String name;

    public WidgetItem(String name) {
        this.name = name;
        this.style = 0;
    }

    public WidgetItem(String name, int style) {
        this.name = name;
        this.style = style;
    }
    
    public final void notifyListener() {
        if (listener != null)
            listener.onChanged(this);
    }

    /** Creates the container layout for this widget's style.
     * */
    public final RelativeLayout createLayout(WidgetSettingsFragment fragment) {
        return rc_2.d(fragment.X(), fragment.tooltips, AppConfig.resolveStyle(style));
    }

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
