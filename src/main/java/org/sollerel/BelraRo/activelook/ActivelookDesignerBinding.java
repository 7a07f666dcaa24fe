/*
 * Holds the designer layout's views as final fields that the constructor sets once, with getRoot
 * returning the root LinearLayout. Nothing is looked up or inflated here, so callers must pass
 * views they have already found, and a null argument stays null in its field.
 */
package org.sollerel.BelraRo.activelook;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

/**
 * View binding of layout activelook_designer: the glass page editor and its buttons (add,
 * bring to front, configure, delete, reset, send back).
 */
public final class ActivelookDesignerBinding {
    public final LinearLayout root;
    public final AppCompatButton addWidget;
    public final AppCompatButton bringFrontWidget;
    public final AppCompatButton configWidget;
    public final AppCompatButton deleteWidget;
    public final GlassDesignView glassDesignView;
    /** The same view as {@link #glassDesignView}. */
    public final GlassDesignView designView;
    public final AppCompatButton resetLayout;
    public final AppCompatButton sendBackWidget;

    public ActivelookDesignerBinding(LinearLayout root, AppCompatButton addWidget, AppCompatButton bringFrontWidget,
            AppCompatButton configWidget, AppCompatButton deleteWidget, GlassDesignView editor,
            AppCompatButton resetLayout, AppCompatButton sendBackWidget) {
        this.root = root;
        this.addWidget = addWidget;
        this.bringFrontWidget = bringFrontWidget;
        this.configWidget = configWidget;
        this.deleteWidget = deleteWidget;
        // The single editor argument fills both glassDesignView and designView, so either field
        // reaches the same view instance.
        this.glassDesignView = editor;
        this.designView = editor;
        this.resetLayout = resetLayout;
        this.sendBackWidget = sendBackWidget;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
