/*
 * Dialog button handler that replaces the widgets in GlassDesignerActivity's design view with one
 * page and then refreshes the activity's buttons. Mode 0 loads the first page stored in
 * AppConfig.glassPages; any other mode loads the first of the default pages. Either way the page
 * goes through WidgetManager.fromJson and its widgets are set on the binding's glassDesignView.
 */
package org.sollerel.BelraRo.activelook;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.config.AppConfig;

public final class GlassDesignerClickListener implements DialogInterface.OnClickListener
{
    /**
     * Fixed at construction: 0 picks the stored pages, any other value the default pages.
     */
    public final int mode;
    public final GlassDesignerActivity designer;

    public GlassDesignerClickListener(GlassDesignerActivity designer, int mode) {
        this.mode = mode;
        this.designer = designer;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Both branches read index 0, so the chosen pages list must hold at least one page or
        // get(0) throws IndexOutOfBoundsException.
        switch (mode) {
            case 0: {
                int stable = GlassDesignerActivity.$stable;
                final GlassDesignerActivity this$0 = designer;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // reload the first stored page
                WidgetManager page = WidgetManager.fromJson((GWPageJson) ((GWPageCollection) AppConfig.glassPages.getValue()).pages.get(0));
                ((GlassDesignView) this$0.getBinding().glassDesignView).setWidgets(page.widgets);
                this$0.updateButtons(null);
                return;
            }
            default: {
                int stable = GlassDesignerActivity.$stable;
                final GlassDesignerActivity this$0 = designer;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // reload the first default page
                WidgetManager page = WidgetManager.fromJson((GWPageJson) AppConfig.defaultGlassPages().pages.get(0));
                ((GlassDesignView) this$0.getBinding().glassDesignView).setWidgets(page.widgets);
                this$0.updateButtons(null);
                return;
            }
        }
    }
}
