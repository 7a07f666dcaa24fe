package org.sollerel.BelraRo.zalrafen

import android.graphics.Paint
import android.view.View

/** The paint CalibrationPolygon draws with and how near (display pixels) a touch must come to a handle. */
class CalibrationPainter(val view: View) {
    val paint = Paint().apply { isAntiAlias = true }
    val touchMargin = 30f
}
