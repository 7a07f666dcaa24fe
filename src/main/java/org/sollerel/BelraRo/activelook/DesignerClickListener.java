/*
 * Maps clicks on the glass designer's buttons to actions on its GlassDesignView, chosen by the
 * action index fixed at construction. Index 0 deletes the selected widget, 1 opens its
 * configuration, and 2 launches the widget chooser. Index 3 asks how to reset the layout, 4 moves
 * the selected widget to the front of the widget list, and any other value moves it to the back.
 * Every branch reads the design view through the activity's binding at click time, so the listener
 * keeps only the activity and the index.
 */
package org.sollerel.BelraRo.activelook;

import android.content.Intent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.ChooseWidgetActivity;

public final class DesignerClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 to 4, including a negative one, falls through to the move-to-end
     * branch.
     */
    public final int action;
    public final GlassDesignerActivity activity;

    @Override
    public final void onClick(View view) {
        int zero = this.action;
        GlassDesignerActivity activity = this.activity;

        switch (zero) {
            case 0:
                zero = GlassDesignerActivity.ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ((GlassDesignView) activity.getBinding().designView).removeSelectedWidget();
                break;
            case 1:
                zero = GlassDesignerActivity.ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Nothing happens when no widget is selected; configureWidget only ever receives a
                // non-null frame.
                GlassWidgetFrame frame = ((GlassDesignView) activity.getBinding().designView).getSelectedWidget(); if (frame != null) {
                    activity.configureWidget(frame);
                } break;
            case 2:
                zero = GlassDesignerActivity.ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The chooser's answer does not come back here; it arrives through the activity's
                // result launcher.
                Intent intent = new Intent(activity, ChooseWidgetActivity.class); intent.putExtra("type", "glass");
                activity.getResultLauncher().launch(intent);
                break;
            case 3:
                zero = GlassDesignerActivity.ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(R.string.prefActiveResetDlgTitle);
                // The dialog offers three choices: cancel, restore the saved layout (listener
                // index 0) or restore the factory layout (listener index 1).
                builder.setNegativeButton(R.string.dlgCancel, new DialogClickListener(0));
                builder.setPositiveButton(R.string.prefActiveResetDlgSavedLayout, new GlassDesignerClickListener(activity, 0));
                builder.setNeutralButton(R.string.prefActiveResetDlgFactoryLayout, new GlassDesignerClickListener(activity, 1));
                builder.show();
                break;
            case 4:
                zero = GlassDesignerActivity.ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // move the selected widget to the start of the list
                GlassDesignView designView = (GlassDesignView) activity.getBinding().designView;
                // Unlike the configure branch, this reads the selection from the view's state
                // object directly.
                GlassWidgetFrame frame2 = designView.state.getSelectedWidget();
                if (frame2 != null) {
                    ArrayList list = designView.widgets;
                    // Removing first keeps the frame in the list only once. With [A, B, C] and C
                    // selected, the list becomes [C, A, B].
                    list.remove(frame2);
                    list.add(0, frame2);
                    // Runs whenever a widget is selected, even if it was already first and the
                    // order did not change.
                    designView.onWidgetsChanged();
                }
                break;
            default:
                zero = GlassDesignerActivity.ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // move the selected widget to the end of the list
                GlassDesignView designView2 = (GlassDesignView) activity.getBinding().designView;
                GlassWidgetFrame frame4 = designView2.state.getSelectedWidget();
                if (frame4 != null) {
                    ArrayList list2 = designView2.widgets;
                    // Removing the frame and appending it turns [A, B, C] with A selected into [B,
                    // C, A]. A widget that is already last stays where it is, but onWidgetsChanged
                    // still runs.
                    list2.remove(frame4);
                    list2.add(frame4);
                    designView2.onWidgetsChanged();
                }
                break;
             }
    }

    public DesignerClickListener(GlassDesignerActivity activity, int action) {
         this.action = action;
         this.activity = activity;
    }
}
