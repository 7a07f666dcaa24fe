package org.sollerel.BelraRo.zalrafen

import kotlinx.serialization.Serializable

/**
 * Where the picture sits on the Maverick glasses' 640 x 400 display for this pilot: the usable
 * rectangle and the x of the vertical centre line (display pixels). Stored in the settings
 * (AppConfig.maverickCalibration) and edited by CalibrationPolygon.
 */
@Serializable
data class DisplayCalibration(
    val left: Float = 0f,
    val top: Float = 0f,
    val width: Float = 640f,
    val height: Float = 400f,
    val centerLine: Float = 320f
)
