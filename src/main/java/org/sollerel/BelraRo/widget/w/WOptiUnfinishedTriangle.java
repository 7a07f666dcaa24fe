/*
 * Shows the current unfinished triangle from the track logger's solver. It shows leftSink with the
 * uft icon when that value's ft-weighted score beats the pt-weighted total distance. Otherwise it
 * shows the total distance with the upt icon. With no triangle, it shows a disabled notice when
 * landing detection is turned off, or returns null.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import app.widget.draw.ColorKind;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.LandingDetectionMode;
import org.sollerel.BelraRo.tracklog.TriangleRouteSolver;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WOptiUnfinishedTriangle extends ValueWidget {
   public WOptiUnfinishedTriangle(Context context) {
      super(context, R.string.wOptiUnfinishedTriangleTitle);
   }

   @Override
   public ColoredValue getValue() {
      float ptFactor = (Float) AppConfig.factorPt.get();
      float ftFactor = (Float) AppConfig.factorFt.get();
      TriangleRouteSolver solver = this.info.trackLogger.worker.result;
      // A NaN total distance means there is no triangle at all, and the leftSink check is then
      // skipped.
      boolean noTriangle = Double.isNaN(solver.totalDistance);
      ColorKind color = ColorKind.NORMAL;
      if (!noTriangle) {
         if (!Double.isNaN(solver.leftSink)) {
            float faiDistance = solver.leftSink;
            // The comparison is strict, so equal weighted scores show the pt result. Example:
            // factors 1.4 and 1.2, leftSink 50 and total 60 give 70 against 72, so the total is
            // shown.
            if (ftFactor * faiDistance > solver.totalDistance * ptFactor) {
               FormattedValue value = UnitFormatter.optiFormat.format(faiDistance);
               return new ColoredValue(value, color, R.drawable.opti_widget_track_uft, 0);
            }
         }

         FormattedValue value = UnitFormatter.optiFormat.format(solver.totalDistance);
         return new ColoredValue(value, color, R.drawable.opti_widget_track_upt, 0);
      } else if (AppConfig.landingDetection.get() == LandingDetectionMode.LANDING_NODETECTION) {
         String disabled = this.getResources().getString(R.string.pagesetPageDisabled);
         FormattedValue value = UnitFormatter.fromText(disabled);
         return new ColoredValue(value, color, R.drawable.menu_preferences, 0);
      } else {
         return null;
      }
   }
}
