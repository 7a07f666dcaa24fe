/*
 * Stands in for another widget and shows a sorry message in its place. It keeps the other widget's
 * settings for when that widget is usable. Loading passes the JSON to the wrapped widget and
 * copies its grid cells, so both occupy the same place. Saving writes the wrapped widget's JSON
 * with the fallback's own cells, so its settings survive a save.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonObject;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WProFallback extends TextWidget {
   public final WidgetDisplayOptions fallbackText;
   /**
    * The widget being stood in for. It holds the settings read and written by applyJson and
    * toJson.
    */
   public BaseWidget widget;

   public WProFallback(Context context, BaseWidget widget) {
      super(context, R.string.wProLabel, 5, 3);
      this.widget = widget;
      WidgetDisplayOptions options = new WidgetDisplayOptions();
      this.fallbackText = options;
      String sorry = this.getResources().getString(R.string.proFeatureSorry);
      Intrinsics.checkNotNullExpressionValue(sorry, "resources.getString(R.string.proFeatureSorry)");
      // The text list holds only the sorry message, and getText returns it on every call.
      options.items = CollectionsKt.listOf(sorry);
   }

   @Override
   public final void applyJson(JsonObject obj, ScreenMetrics grid) {
      Intrinsics.checkNotNullParameter(obj, "obj");
      Intrinsics.checkNotNullParameter(grid, "grid");
      // the settings are the pro widget's (kept for when pro is there); the fallback takes its place
      this.widget.applyJson(obj, grid);
      // The four grid edges are copied after the wrapped widget has parsed them. This places the
      // fallback exactly where that widget would sit.
      this.gridLeft = this.widget.gridLeft;
      this.gridTop = this.widget.gridTop;
      this.gridRight = this.widget.gridRight;
      this.gridBottom = this.widget.gridBottom;
   }

   @Override
   public WidgetDisplayOptions getText() {
      return this.fallbackText;
   }

   public final BaseWidget getWidget() {
      return this.widget;
   }

   public final void setWidget(BaseWidget widget) {
      Intrinsics.checkNotNullParameter(widget, "<set-?>");
      this.widget = widget;
   }

   @Override
   public final JsonObject toJson() {
      // The current grid position is used, so a move of the fallback is saved with the wrapped
      // widget's settings.
      return this.widget.buildJson(this.viewport, this.gridLeft, this.gridTop, this.gridRight, this.gridBottom);
   }
}
