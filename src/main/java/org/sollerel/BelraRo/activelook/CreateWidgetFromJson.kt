/*
 * Builds a widget of the given type for the glasses, laid out against a fake portrait screen, and
 * loads its settings from JSON when present. The widget is returned cast to GlassPageType.
 */
package org.sollerel.BelraRo.activelook

import com.google.gson.JsonObject as n_2
import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.ui.ScreenMetrics
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.widget.BaseWidget
import org.sollerel.BelraRo.widget.WidgetType

class CreateWidgetFromJson(private val wclass: WidgetType) : Lambda<GlassPageType>(1),
    (n_2?) -> GlassPageType {

    override fun invoke(json: n_2?): GlassPageType {

        val widget: BaseWidget? = wclass.createWidget(TrackService.info, ScreenMetrics.fakePortrait()
, AppConfig.appContext)

        // A null widget is logged and then thrown as a RuntimeException, so callers never receive
        // a null page.
        if (widget == null) {
            Logger.logVerbose("Widget.load(): cannot make newInstance(): type=" + wclass.widgetClass.name)
            throw RuntimeException("Cannot make newInstance of a widget.")
        } else {
            if (json != null) { // it is possible no config is present
                GlassWidgetRegistry.loadSettings(json, widget.settings, wclass.widgetClass.name)
            }
            // Throws ClassCastException if the widget type does not implement GlassPageType.
            return widget as GlassPageType
        }
    }

}
