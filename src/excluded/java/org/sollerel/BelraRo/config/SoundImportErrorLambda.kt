/*
 * Suspending callable that reports a failed sound-profile import: it logs the exception under the
 * "SoundProfile/import" tag, then shows the import-error message on the activity.
 */
package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.util.DrawableUtils

internal class SoundImportErrorLambda(
    private val e: Exception,
    private val activity: SoundCustomizationActivity
) {
    suspend operator fun invoke() {
        Logger.logErrorWithException(
            "SoundProfile/import",
            e
        )
        DrawableUtils.showMessage(activity, R.string.navCompImportFileError, true)
    }
}
