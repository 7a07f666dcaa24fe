/*
 * Clears the renderer, refreshes the widgets through the processor, then requests a redraw with
 * postInvalidate, which may be called off the main thread.
 */
package org.sollerel.BelraRo.activelook

import kotlinx.coroutines.CoroutineScope

internal fun GlassDesignView.redrawGlassCoroutine(): suspend CoroutineScope.() -> Unit = {
    renderer.clear()
    WidgetManager(widgets).refresh(processor, true)
    postInvalidate()
}
