/*
 * Copies the content behind a URI into a local file, replacing any existing file, and logs the
 * result under the receiver's tag.
 */
package org.sollerel.BelraRo

import android.content.Context
import android.net.Uri
import android.util.Log

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import org.sollerel.BelraRo.util.Logger

suspend fun FileCopyReceiver.copyUri(context: Context, uri: Uri, destFile: File) {
    try {
        // A null stream only logs, and an IOException is logged at verbose level without being
        // rethrown, so the function returns normally either way.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            Files.copy(inputStream, destFile.toPath(), StandardCopyOption.REPLACE_EXISTING)

            Logger.logInfoTagged(tag, "File copied to: ${destFile.path}")
        } ?: Logger.logInfoTagged(tag, "input stream null")
    } catch (e: IOException) {
        Logger.log(Log.VERBOSE, tag, "exception during copy: ", e)
    }
}
