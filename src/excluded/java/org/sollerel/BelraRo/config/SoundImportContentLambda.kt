/*
 * Suspending callable that parses imported text as a sound profile on the activity, then passes a
 * file name and the activity's save launcher on.
 */
package org.sollerel.BelraRo.config

import com.google.android.gms.internal.mlkit_vision_barcode.lc_2
import filesource.SoundImportSource

class SoundImportContentLambda(
    private val activity: SoundCustomizationActivity,
    private val content: String,
    private val srcfile: SoundImportSource
) {
    suspend operator fun invoke(): Any? {
        activity.parseProfile(content.toByteArray())
        // The name falls back to "imported.xcvsp" when the source reports none.
        return lc_2.d(lc_2.a(srcfile.fileName() ?: "imported.xcvsp"), activity.saveFileLauncher, false)
    }
}
