/*
 * Copies the picked document into a free import file, then reports completion, or any exception,
 * on the main dispatcher.
 */
package org.sollerel.BelraRo.navig

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importWaypointFile(activity: WaypointsActivity, uri: Uri) {
    try {
        val doc = DocumentFile.fromSingleUri(activity, uri)
        // Falls back to imported.wpt when the document or its name is null.
        val name = doc?.name ?: "imported.wpt"
        val target = WaypointsActivity.findFreeImportFile(activity, name)
        // If openInputStream returns null, nothing is copied, but completion is still reported.
        activity.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
        withContext(Dispatchers.Main) {
            importCompleteCoroutine(activity, target)

        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showImportErrorDialog(activity, e)
        }
    }
}
