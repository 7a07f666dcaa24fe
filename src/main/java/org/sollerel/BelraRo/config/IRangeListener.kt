package org.sollerel.BelraRo.config

/** Hears a range slider: each new value, and the value where dragging ended. */
interface IRangeListener {
    fun onNewValue(value: Double)
    fun onDraggingEnd(value: Double)
}
