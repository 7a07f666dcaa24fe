/*
 * Shows the distance to the next turnpoint, always in the normal colour. When the target supplies
 * replacement text, that text is shown instead of a number.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import app.widget.draw.ColorKind;
import app.widget.settings.NavigationTarget;
import kotlin.Pair;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter;
import org.sollerel.BelraRo.widget.WNextTurnpointBase;

public final class WNextTurnpointDistance extends WNextTurnpointBase {
   public WNextTurnpointDistance(Context context) {
      super(context, R.string.wNextTurnpointDistanceTitle);
   }

   @Override
   public final Pair buildValuePair(TaskNavigation target, SensorsLocation location, NavigationTarget navigationTarget) {
      String text = target.replaceDistanceText;
      FormattedValue value;
      if (text != null) {
         value = UnitFormatter.fromText(text);
      } else {
         // The signed targetOffset is formatted as it stands. No absolute value is taken here.
         value = UnitFormatter.distanceFormat.format(this.targetOffset(target));
      }

      ColorKind color = ColorKind.NORMAL;
      return new Pair(value, color);
   }
}
