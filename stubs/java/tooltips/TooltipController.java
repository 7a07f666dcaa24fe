// Stand-in for the supertooltips library (com.spyhunter99:supertooltips, not served here):
// the one tooltip shown in an activity, and what a tap on an anchor does while one is shown.
package tooltips;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class TooltipController implements TooltipView.Listener {
    /** What a tap does while a tooltip is shown (the app reads the ordinals 0..3). */
    public enum AnchorBehavior { HIDE_ONLY, HIDE, REPLACE, HIDE_ALL }

    public final Activity activity;
    public TooltipView tooltipView;
    public View anchor;
    /** A tap on the anchor of the shown tooltip. */
    public AnchorBehavior sameAnchorBehavior = AnchorBehavior.HIDE;
    /** A tap on another anchor. */
    public AnchorBehavior otherAnchorBehavior = AnchorBehavior.HIDE;

    public TooltipController(Activity activity) {
        this.activity = activity;
    }

    /** Removes the shown tooltip. */
    public void hideTooltip() {
        TooltipView view = tooltipView;
        tooltipView = null;
        anchor = null;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.dispose();
        }
    }

    @Override
    public void onTooltipClicked(TooltipView view) {
        hideTooltip();
    }
}
