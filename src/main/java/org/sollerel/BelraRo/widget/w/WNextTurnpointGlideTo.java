/*
 * Shows the glide ratio needed to reach the next turnpoint while keeping a set margin above its
 * height. The result is shown in normal or headless glide format and turns green when it is below
 * the configured glide ratio. The margin and format settings are created in createDefaultSettings
 * and must exist before buildValuePair runs.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import app.widget.draw.ColorKind;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.HeadlessWidget;
import app.widget.settings.NavigationTarget;
import app.widget.settings.SeekBarSetting;
import kotlin.Pair;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter;
import org.sollerel.BelraRo.widget.WNextTurnpointBase;

public final class WNextTurnpointGlideTo extends WNextTurnpointBase {
   /**
    * Both settings are created in createDefaultSettings, and reading them earlier throws.
    */
   public AltitudeAboveSetting altAboveText;
   public HeadlessWidget headlessGlideSetting;

   public WNextTurnpointGlideTo(Context context) {
      super(context, R.string.wNextTurnpointGlideToTitle);
   }

   @Override
   public final Pair buildValuePair(TaskNavigation target, SensorsLocation location, NavigationTarget navigationTarget) {
      double distance = Math.abs(this.targetOffset(target));
      Number height = this.targetHeight(target);
      Pair result = null;
      Number glide;
      if (height != null) {
         double targetAltitude = height.doubleValue();
         SeekBarSetting altAbove = this.altAboveText;
         if (altAbove == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_wsAltAbove");
            throw null;
         }

         double margin = altAbove.value;
         // Height left above the margin. Example: altitude 1500, margin 200 and target 800 give
         // 500. A distance of 10000 then needs a glide of 20.
         double heightDiff = location.altGps - margin - targetAltitude;
         // At or below the margin, or with no known turnpoint height, no ratio exists and the
         // method returns null.
         if (heightDiff > 0.0) {
            glide = distance / heightDiff;
         } else {
            glide = null;
         }
      } else {
         glide = null;
      }

      if (glide != null) {
         double ratio = glide.doubleValue();
         CheckBoxSetting headless = this.headlessGlideSetting;
         if (headless == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_wsHeadlessGlide");
            throw null;
         }

         // The checkbox chooses headless glide format over the normal glide format.
         FormattedValue value = (headless.checked ? UnitFormatter.headlessGlideFormat
               : UnitFormatter.glideFormat).format(ratio);
         // A needed ratio below the configured glide ratio shows green.
         ColorKind color = ratio < ((Number) AppConfig.glideRatio.get()).floatValue() ? ColorKind.GREEN : ColorKind.NORMAL;
         result = new Pair(value, color);
      }

      return result;
   }

   @Override
   public final ArrayList createDefaultSettings() {
      ArrayList list = super.createDefaultSettings();
      list.add(this.altAboveText = new AltitudeAboveSetting(this));
      list.add(this.headlessGlideSetting = new HeadlessWidget());
      return list;
   }
}
