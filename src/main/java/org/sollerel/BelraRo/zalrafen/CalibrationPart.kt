package org.sollerel.BelraRo.zalrafen

/** The part of the calibration rectangle the pilot drags in CalibrationPolygon. */
enum class CalibrationPart {
    NONE, LEFT, RIGHT, TOP, BOTTOM, CENTER, CENTERLINE
}
