/*
 * Builds a GlassRenderer and runs setup(false) before returning it. When changeOnly is true the
 * renderer gets a 252×204 RGB_565 bitmap; otherwise it gets null.
 */
package org.sollerel.BelraRo.activelook

import android.graphics.Bitmap
import com.activelook.activelooksdk.Glasses
import org.sollerel.BelraRo.activelook.glasslib.GlassConfig

class GlassFrameRenderer {
    suspend fun renderFrame(glasses: Glasses?, config: GlassConfig, changeOnly: Boolean): GlassRenderer {
        val glcm = if (changeOnly) {
            var bitmap = Bitmap.createBitmap(252 ,204, Bitmap.Config.RGB_565)
            GlassRenderer(glasses, config, bitmap)
        } else {
            GlassRenderer(glasses, config, null)
        }
        glcm.setup(false)

        return glcm
    }
}
