package org.sollerel.BelraRo.navig

import android.net.Uri
import com.google.android.gms.internal.mlkit_vision_barcode.a2
import docfile.UriDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importWaypointFile(activity: WaypointsActivity, uri: Uri) {
    try {
        val doc = UriDocument(activity, uri)
        val name = doc.name() ?: "imported.wpt"
        val target = WaypointsActivity.findFreeImportFile(activity, name)
        activity.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { output -> a2.d(input, output) }
        }
        withContext(Dispatchers.Main) {
            importComplete(activity, target)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showImportErrorDialog(activity, e)
        }
    }
}
