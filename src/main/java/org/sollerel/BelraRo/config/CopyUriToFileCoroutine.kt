/*
 * Copies a document chosen by URI into a free airspace file and then reports the outcome on the
 * main thread.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun AirspaceFilesFragment.copyUriToFile(context: Context, uri: Uri) {
    val f: File
    try {
        val cr = context.contentResolver
        // Falls back to "imported.txt" when DocumentFile gives no name.
        val fileName = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri)?.name ?: "imported.txt"

        f = findFreeAirspaceFile(fileName)
        cr.openInputStream(uri)?.use { input ->
            f.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    } catch (e: Exception) {
        // On a naming or copy failure, shows the error and returns, so the done step never runs.
        withContext(Dispatchers.Main) {
            showImportErrorDialog(context, e)
        }
        return
    }
    // A separate try block means an exception thrown by the done step also ends in the error
    // dialog.
    try {
        withContext(Dispatchers.Main) {
            AirspaceImportDoneLambda(this@copyUriToFile, context, f)()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showImportErrorDialog(context, e)
        }
    }
}
