package org.sollerel.BelraRo.zalrafen

/** Rounding of calibration values to whole display pixels. */
object MathUtils {
    /**
     * Math.round rounds halves upward: 2.5 becomes 3 and -2.5 becomes -2.
     */
    fun round(value: Float): Float = Math.round(value).toFloat()
}
