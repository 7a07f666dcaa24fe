/*
 * Picks the best of the three optimised track results from the track logger's solver and shows it
 * with an icon for its kind. Each total is weighted by its configured factor, and the highest
 * weighted score wins. The total shown is the unweighted one. When there is no result and landing
 * detection is turned off, a disabled notice is shown. Otherwise the method returns null.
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

public class WOptiResult extends ValueWidget {
   public WOptiResult(Context context) {
      super(context, R.string.wOptiResultTitle);
   }

   @Override
   public ColoredValue getValue() {
      float vp5Factor = (Float) AppConfig.factorVp5.get();
      float ptFactor = (Float) AppConfig.factorPt.get();
      float ftFactor = (Float) AppConfig.factorFt.get();
      TriangleRouteSolver solver = this.info.trackLogger.worker.result;
      // -1 marks a NaN total. Note that the ft branch still needs a score above 0 before it is
      // chosen.
      float ftScore = -1.0f;
      float vp5Score;
      if (Double.isNaN(solver.leftTotal)) {
         vp5Score = -1.0f;
      } else {
         vp5Score = vp5Factor * solver.leftTotal;
      }

      float ptScore;
      if (Double.isNaN(solver.bestTotal)) {
         ptScore = -1.0f;
      } else {
         ptScore = ptFactor * solver.bestTotal;
      }

      if (!Double.isNaN(solver.rightTotal)) {
         ftScore = ftFactor * solver.rightTotal;
      }

      // show the result with the highest weighted score
      ColorKind color = ColorKind.NORMAL;
      // All comparisons are strict. A vp5 score equal to either other score loses, and a pt score
      // equal to the ft score falls through to ft. Example: scores 10, 12 and 12 pick ft.
      if (vp5Score > ftScore && vp5Score > ptScore) {
         // The weights only decide which result wins. The number shown is the raw total.
         FormattedValue value = UnitFormatter.optiFormat.format(solver.leftTotal);
         return new ColoredValue(value, color, R.drawable.opti_widget_track_vp5, 0);
      } else if (ptScore > ftScore) {
         FormattedValue value = UnitFormatter.optiFormat.format(solver.bestTotal);
         return new ColoredValue(value, color, R.drawable.opti_widget_track_pt, 0);
      } else if (ftScore > 0.0f) {
         FormattedValue value = UnitFormatter.optiFormat.format(solver.rightTotal);
         return new ColoredValue(value, color, R.drawable.opti_widget_track_ft, 0);
      } else if (AppConfig.landingDetection.get() == LandingDetectionMode.LANDING_NODETECTION) {
         String disabled = this.getResources().getString(R.string.pagesetPageDisabled);
         FormattedValue value = UnitFormatter.fromText(disabled);
         return new ColoredValue(value, color, R.drawable.menu_preferences, 0);
      } else {
         return null;
      }
   }
}
