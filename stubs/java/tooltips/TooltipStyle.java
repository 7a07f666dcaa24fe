// Stand-in for the supertooltips library (com.spyhunter99:supertooltips, not served here; the app's
// code names its classes tooltips.*): how a tooltip looks.
package tooltips;

import android.view.View;

public class TooltipStyle {
    public int backgroundColor;
    /** The view shown inside the tooltip. */
    public View content;
}
