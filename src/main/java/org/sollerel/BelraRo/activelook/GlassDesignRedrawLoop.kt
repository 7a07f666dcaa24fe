/*
 * Every 4 seconds, this clears the design view's renderer and redraws its widgets through a fresh
 * WidgetManager using the view's processor. It then schedules a repaint, looping until cancelled
 * at the delay.
 */
package org.sollerel.BelraRo.activelook

import kotlinx.coroutines.delay

class GlassDesignRedrawLoop (val activity: GlassDesignerActivity) {
    suspend operator fun invoke() {
        while (true) {
            (activity.binding.glassDesignView as GlassDesignView).renderer.clear()
            WidgetManager(activity.binding.glassDesignView.widgets).draw(activity.binding.glassDesignView.processor, true)
            activity.binding.glassDesignView.postInvalidate()
            (activity.binding.glassDesignView as GlassDesignView).postInvalidate()
            delay(4000)
        }
    }
}
