/*
 * Estimates how high the pilot will arrive at the next turnpoint and shows it in one of three
 * ways. The height lost on the way comes from the measured glide or from the configured glide
 * ratio and wind. That loss is then shown as arrival height above the turnpoint (AGL), as arrival
 * altitude (AMSL), or as the drop itself. createDefaultSettings creates the three settings this
 * needs. It also registers the widget as listener on the altitude choice, so onLoaded and
 * onChanged keep the unit suffix matching that choice.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;

import app.widget.draw.ColorKind;
import app.widget.settings.ContactSetting;
import app.widget.settings.NavigationTarget;
import app.widget.settings.TimeIntervalSetting;
import kotlin.Pair;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.AltitudeInfo;
import org.sollerel.BelraRo.info.AveragingWindow;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import org.sollerel.BelraRo.util.UnitFormatter;
import org.sollerel.BelraRo.widget.WNextTurnpointBase;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

public final class WNextTurnpointAlt extends WNextTurnpointBase implements WidgetUpdateListener {
   /**
    * The three settings are null until createDefaultSettings runs, and every read of them throws
    * before then.
    */
   public ContactSetting altSetting;
   public TimeIntervalSetting avgSetting;
   public ContactSetting glideSetting;

   public WNextTurnpointAlt(Context context) {
      super(context, R.string.wNextTurnpointAltOfArrivalTitle);
   }

   /**
    * Maps the altitude choice ordinal to a suffix in the same order as the option labels: AGL,
    * AMSL, drop. Any other ordinal leaves the current suffix as it was.
    */
   public final void updateUnitSuffix() {
      ContactSetting alt = this.altSetting;
      if (alt == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_wsAlt");
         throw null;
      }

      switch (((AltitudeReference) alt.name2).ordinal()) {
      case 0:
         this.setSuffix(" AGL");
         break;
      case 1:
         this.setSuffix(" AMSL");
         break;
      case 2:
         this.setSuffix(" DROP");
         break;
      }
   }

   @Override
   public final Pair buildValuePair(TaskNavigation target, SensorsLocation location, NavigationTarget navigationTarget) {
      // Only the size of the offset is used, so a negative offset gives the same height loss as a
      // positive one.
      double distance = Math.abs(this.targetOffset(target));
      double bearing = this.targetBearing(target);
      ContactSetting glide = this.glideSetting;
      if (glide == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_wsGlide");
         throw null;
      }

      // height lost on the way to the turnpoint
      double heightLoss;
      switch (((ValueSource) glide.name2).ordinal()) {
      case 0:
         // measured glide: average speed and sink projected onto the course
         AveragingWindow speedWindow = this.info.speedBuffer;
         TimeIntervalSetting avg = this.avgSetting;
         if (avg == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_wsAvg");
            throw null;
         }
         double speed = speedWindow.averageAgo(avg.value);
         AltitudeInfo altitudeInfo = this.info.fixFilter;
         TimeIntervalSetting avgForClimb = this.avgSetting;
         if (avgForClimb == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_wsAvg");
            throw null;
         }
         double climb = altitudeInfo.verticalSpeed(avgForClimb.value);
         // Cosine of the angle between the GPS track and the bearing to the turnpoint, with
         // degrees turned to radians. speed times cos is the part of the speed that heads toward
         // the target. Dividing that by the sink rate gives the glide along the course.
         double cos = Math.cos((location.bearingGps - bearing) * 3.141592653589793D / 180);
         // Moving away from the target (cos at or below 0) or not sinking (climb at or above 0)
         // gives no glide, so the loss is NaN. Example: distance 10000, speed 10, cos 1 and climb
         // -1 give a glide of 10 and a loss of 1000.
         if (cos > 0.0 && climb < 0.0) {
            heightLoss = distance / (cos * speed / -climb);
         } else {
            heightLoss = Double.NaN;
         }
         break;
      case 1:
         // computed from the configured glide ratio
         PressureInfo pressure = this.info.windEstimator.getWind();
         // The effective glide is the configured ratio times the factor groundSpeed returns for
         // this bearing, sink scale and wind estimate, divided by the sink scale. The loss is the
         // distance divided by that glide.
         double factor = PlacesPaymentsDb.groundSpeed(bearing, AppConfig.sinkScale(), pressure);
         heightLoss = distance / (((Number) AppConfig.glideRatio.get()).doubleValue() * factor / AppConfig.sinkScale());
         break;
      default:
         heightLoss = Double.NaN;
         break;
      }

      ContactSetting alt = this.altSetting;
      if (alt == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_wsAlt");
         throw null;
      }

      double altitude = location.altGps;
      Number value;
      // For AGL and AMSL, an arrival value of -999 or less gives null. So does NaN, because the
      // comparison fails. A null value makes the method return null.
      switch (((AltitudeReference) alt.name2).ordinal()) {
      case 0:
         // AGL subtracts the turnpoint height as well, so it needs a known height. Example:
         // altitude 1500, loss 400 and target 800 give 300.
         Number targetHeight = this.targetHeight(target);
         if (targetHeight != null) {
            double arrival = altitude - heightLoss - targetHeight.doubleValue();
            if (arrival > -999.0) {
               value = arrival;
            } else {
               value = null;
            }
         } else {
            value = null;
         }
         break;
      case 1:
         double arrival = altitude - heightLoss;
         if (arrival > -999.0) {
            value = arrival;
         } else {
            value = null;
         }
         break;
      case 2:
         // Drop passes the loss on without the -999 check.
         value = heightLoss;
         break;
      default:
         throw new NoWhenBranchMatchedException();
      }

      Pair result;
      if (value != null) {
         double shown = value.doubleValue();
         FormattedValue formatted = org.sollerel.BelraRo.util.UnitFormatter2.integerFormat.format(shown);
         ContactSetting altForColor = this.altSetting;
         if (altForColor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_wsAlt");
            throw null;
         }

         // AGL is red below 0, and AMSL is red below the turnpoint height when that height is
         // known. Drop is never red.
         ColorKind color = ColorKind.RED;
         ColorKind normal = ColorKind.NORMAL;
         switch (((AltitudeReference) altForColor.name2).ordinal()) {
         case 0:
            if (!(shown < 0.0)) {
               color = normal;
            }
            break;
         case 1:
            Double minimum = this.targetHeight(target);
            if (minimum == null || !(shown < minimum)) {
               color = normal;
            }
            break;
         case 2:
            color = normal;
            break;
         default:
            throw new NoWhenBranchMatchedException();
         }

         result = new Pair(formatted, color);
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public final ArrayList createDefaultSettings() {
      // These are appended after the base settings in the order averaging interval, altitude
      // choice, glide source. The defaults are AGL and computed glide.
      ArrayList list = super.createDefaultSettings();
      list.add(this.avgSetting = new TimeIntervalSetting(R.string.widgetSettingsAvgInterval, 0, "speed_avg", TimeIntervalSetting.COARSE_INTERVALS_MS));
      list.add(this.altSetting = new ContactSetting("altitude", R.string.widgetSettingsNextTurnpointHeightShownValue,
            R.string.widgetSettingsNextTurnpointHeightShownValueHelp,
            new int[]{R.string.widgetSettingsNextTurnpointHeightShownValueAGL,
            R.string.widgetSettingsNextTurnpointHeightShownValueAMSL,
            R.string.widgetSettingsNextTurnpointHeightShownValueDrop}, AltitudeReference.AGL));
      list.add(this.glideSetting = new ContactSetting("glide", R.string.widgetSettingsNextTurnpointGlide,
            R.string.widgetSettingsNextTurnpointGlideHelp,
            new int[]{R.string.widgetSettingsNextTurnpointGlideActual,
            R.string.widgetSettingsNextTurnpointGlideComputed}, ValueSource.COMPUTED));
      WidgetItem alt = this.altSetting;
      if (alt == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_wsAlt");
         throw null;
      }

      // Only the altitude choice gets a listener, because only it changes the suffix.
      alt.listener = this;
      return list;
   }

   @Override
   public final void onLoaded() {
      // Runs after the settings are loaded, so the suffix matches the stored altitude choice and
      // not the default.
      this.updateUnitSuffix();
   }

   @Override
   public final void onChanged(WidgetItem source) {
      Intrinsics.checkNotNullParameter(source, "source");
      this.updateUnitSuffix();
   }
}
