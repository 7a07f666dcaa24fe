/*
 * Reads a sound profile from a URI and hands the text, or any exception raised, to the content or
 * error callable on the main dispatcher.
 */
package org.sollerel.BelraRo.config

import android.net.Uri
import filesource.UriSoundImportSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.util.AppUtils

internal class SoundImportFromUriLambda(
    private val activity: SoundCustomizationActivity,
    private val uri: Uri
) {
    suspend operator fun invoke() {
        try {
            val source = UriSoundImportSource(activity, uri)
            // A null read ends the call silently, with neither callable run.
            val content = AppUtils.readText(activity, uri, 16384) ?: return
            withContext(Dispatchers.Main) { SoundImportContentLambda(activity, content, source)() }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { SoundImportErrorLambda(e, activity)() }
        }
    }
}
