package org.sollerel.BelraRo.help;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Help texts shown as a tooltip next to a small "?" view; one tooltip at a time per screen.
 * The screen keeps one instance and releases it when it goes away.
 */
public class HelpTooltips {
    /** the screen the tooltips belong to; null once released */
    public Context activity;
    /** the view the shown tooltip points at, or null */
    public View anchor;
    private PopupWindow popup;

    public HelpTooltips(Context activity) {
        this.activity = activity;
    }

    /** Shows the text next to the anchor (hiding the tooltip shown before); a tap on it hides it. */
    public void show(View anchor, CharSequence text) {
        // At most one tooltip per instance: the earlier one is dismissed first.
        hide();
        // After release() activity is null, and the anchor's context is used instead.
        Context ctx = activity != null ? activity : anchor.getContext();
        TextView content = new TextView(ctx);
        content.setText(text);
        content.setTextColor(Color.WHITE);
        // 8 dp of padding; for example, density 2.0 gives 16 px.
        int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        // Alpha 230 of 255: a dark grey, about 90% opaque.
        content.setBackgroundColor(Color.argb(230, 48, 48, 48));
        content.setOnClickListener(v -> hide());
        // Not focusable, so the screen keeps its key and touch input while the tooltip shows.
        PopupWindow p = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside can dismiss the popup without going through hide(). popup then stays
        // set, but isShown() reads false through isShowing().
        p.setOutsideTouchable(true);
        this.popup = p;
        this.anchor = anchor;
        p.showAsDropDown(anchor);
    }

    public boolean isShown() {
        return popup != null && popup.isShowing();
    }

    public void hide() {
        // The field is cleared before dismissing, so a second hide() does nothing.
        PopupWindow p = popup;
        popup = null;
        if (p != null && p.isShowing()) {
            p.dismiss();
        }
    }

    /** Hides the tooltip and forgets the screen. */
    public void release() {
        hide();
        anchor = null;
        activity = null;
    }

    /** The "?" view that shows the text in a tooltip of owner when tapped (a second tap hides it). */
    public static View helpView(Context ctx, HelpTooltips owner, CharSequence text) {
        ImageView view = new ImageView(ctx);
        view.setImageResource(android.R.drawable.ic_menu_help);
        view.setContentDescription(text);
        view.setOnClickListener(v -> {
            // Compared by view identity: tapping the same "?" again hides the tooltip, while
            // another "?" moves it there.
            if (owner.isShown() && owner.anchor == v) {
                owner.hide();
            } else {
                owner.show(v, text);
            }
        });
        return view;
    }
}
