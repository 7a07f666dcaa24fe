/*
 * Shows the time needed to reach the next turnpoint, from its distance and the speed given by
 * computeTurnpointSpeed. The time is shown in one of four formats chosen by a setting. Values
 * beyond the 100-hour range show as infinity, and a NaN input shows as empty text.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import app.widget.draw.ColorKind;
import app.widget.settings.ContactSetting;
import app.widget.settings.NavigationTarget;
import app.widget.settings.TimeFormat;
import app.widget.settings.TimeIntervalFormatSetting;
import kotlin.Pair;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.WNextTurnpointSpeedBase;

public final class WNextTurnpointTimeOfArrival extends WNextTurnpointSpeedBase {
   public TimeIntervalFormatSetting formatSetting;

   public WNextTurnpointTimeOfArrival(Context context) {
      super(context, R.string.wNextTurnpointTimeOfArrivalTitle);
   }

   @Override
   public final Pair buildValuePair(TaskNavigation target, SensorsLocation location, NavigationTarget navigationTarget) {
      double distance = this.targetOffset(target);
      double speed = this.computeTurnpointSpeed(target);
      ContactSetting format = this.formatSetting;
      if (format == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_wsFormat");
         throw null;
      }

      TimeFormat timeFormat = (TimeFormat) format.name2;
      FormattedValue value;
      if (!Double.isNaN(speed) && !Double.isNaN(distance)) {
         // The distance times 1000 over the speed, floored, gives milliseconds. Example: 9000 at
         // speed 10 gives 900000, which is 15 minutes. A speed of 0 gives an infinite quotient,
         // which the cast turns into the largest or smallest long, so the infinity text is shown.
         long millis = (long) Math.floor(distance * 1000.0 / speed);
         // beyond 100 hours the arrival time is shown as infinite
         if (millis >= -360000000L && millis <= 360000000L) {
            String text;
            // Ordinals 1 to 3 pick hours-minutes, duration or clock. Ordinal 0 and any other value
            // fall back to h:m:s.
            switch (timeFormat.ordinal()) {
            case 1:
               text = UnitFormatter2.formatHoursMinutes(millis, "");
               break;
            case 2:
               text = UnitFormatter2.formatDuration(millis, "");
               break;
            case 3:
               text = UnitFormatter2.formatClock(millis, "");
               break;
            default:
               text = UnitFormatter2.formatHms(millis, "");
               break;
            }

            value = UnitFormatter.fromText(text);
         } else {
            value = UnitFormatter.fromText("\u221e");
         }
      } else {
         // A NaN speed or distance shows as empty text, not as infinity.
         value = UnitFormatter.fromText("");
      }

      ColorKind color = ColorKind.NORMAL;
      return new Pair(value, color);
   }

   @Override
   public final ArrayList createDefaultSettings() {
      ArrayList list = super.createDefaultSettings();
      // The default format index is 0, which the switch shows as h:m:s.
      list.add(this.formatSetting = new TimeIntervalFormatSetting("time_format", 0));
      return list;
   }
}
