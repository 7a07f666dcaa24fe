package org.sollerel.BelraRo.activelook;

import android.content.DialogInterface;

import com.google.android.gms.internal.mlkit_common.x_2;
import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.config.AppConfig;

public final class GlassDesignerClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final GlassDesignerActivity designer;

    public GlassDesignerClickListener(GlassDesignerActivity designer, int mode) {
        this.mode = mode;
        this.designer = designer;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0: {
                int stable = GlassDesignerActivity.$stable;
                final GlassDesignerActivity this$0 = designer;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // reload the first stored page
                GlassWidgetPage page = x_2.u((GWPageJson) ((GWPageCollection) AppConfig.glassPages.getValue()).pages.get(0));
                ((GlassDesignView) this$0.getBinding().glassDesignView).setWidgets(page.widgets);
                this$0.updateButtons((String) null);
                return;
            }
            default: {
                int stable = GlassDesignerActivity.$stable;
                final GlassDesignerActivity this$0 = designer;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                AppConfig.Companion.getClass();
                // reload the first default page
                GlassWidgetPage page = x_2.u((GWPageJson) AppConfig.defaultGlassPages().pages.get(0));
                ((GlassDesignView) this$0.getBinding().glassDesignView).setWidgets(page.widgets);
                this$0.updateButtons(null);
                return;
            }
        }
    }
}
