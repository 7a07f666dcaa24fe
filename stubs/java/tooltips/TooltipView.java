// Stand-in for the supertooltips library (com.spyhunter99:supertooltips, not served here):
// the tooltip itself, a box with the style's content placed below its anchor view.
package tooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class TooltipView extends FrameLayout {
    /** Hears taps on the tooltip. */
    public interface Listener {
        void onTooltipClicked(TooltipView view);
    }

    public final ArrayList<Listener> listeners = new ArrayList<>();

    public TooltipView(Context context) {
        super(context);
    }

    /** Shows style.content on style.backgroundColor, below anchor (in window coordinates). */
    public void setup(TooltipStyle style, View anchor) {
        removeAllViews();
        FrameLayout box = new FrameLayout(getContext());
        box.setBackgroundColor(style.backgroundColor);
        if (style.content != null) {
            if (style.content.getParent() instanceof ViewGroup) {
                ((ViewGroup) style.content.getParent()).removeView(style.content);
            }
            box.addView(style.content);
        }
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        box.setTranslationX(at[0]);
        box.setTranslationY(at[1] + anchor.getHeight());
        box.setOnClickListener(v -> {
            for (Listener l : new ArrayList<>(listeners)) {
                l.onTooltipClicked(this);
            }
        });
    }

    /** Forgets the listeners and the content. */
    public void dispose() {
        listeners.clear();
        removeAllViews();
    }
}
