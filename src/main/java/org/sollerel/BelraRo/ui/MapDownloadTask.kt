/*
 * Extracts a finished map download. The DownloadManager must first report success; the downloaded
 * file is then read as a zip stream, and each .map entry is written into the extract directory.
 * Each installed file is announced and registered through setMapDirectory on the main thread. On
 * success the download is removed from the manager and from completedDownloads. Any exception is
 * logged and shown to the user, and the id is still dropped from completedDownloads.
 */
package org.sollerel.BelraRo.ui

import android.app.DownloadManager
import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.DrawableUtils
import org.sollerel.BelraRo.util.Logger

suspend fun mapDownloadTask(
    downloadManager: DownloadManager,
    downloadId: Long,
    ctx: Context
) {
    try {
        // A failed download is thrown into the same catch block as extraction errors, so the user
        // sees one failure message either way.
        if (!MapDownloadMgr.isDownloadSuccessful(
                downloadManager,
                downloadId
            )
        ) throw RuntimeException("Download failed.")
        val zipFile = downloadManager.openDownloadedFile(downloadId)
        val zip = ZipInputStream(FileInputStream(zipFile.fileDescriptor))
        while (true) {
            // A null entry means the archive is exhausted. Entries not ending in .map are skipped,
            // because reading the next entry moves past them.
            val zipEntry = zip.nextEntry ?: break
            if (zipEntry.name.endsWith(".map")) {
                Logger.logInfoTagged(
                    "downloadMap",
                    "Unzipping file " + zipEntry.name
                )
                val extractDir = MapDownloadMgr.getExtractDirectory()
                val targetFile = File(
                    extractDir,
                    zipEntry.name
                )
                // An entry named "sub/a.map" or "../a.map" has a parent other than the extract
                // directory and throws. Only top-level names are accepted, and the throw aborts
                // the remaining entries.
                if (targetFile.parent != extractDir.path) throw RuntimeException("Target parent not in extract dir - zip hacking?")
                val fos = FileOutputStream(targetFile)
                val buffer = ByteArray(32768)
                // read returns -1 at the end of the current entry, and the data is copied in 32 KB
                // chunks.
                while (true) {
                    val l = zip.read(buffer)
                    if (l <= 0) break
                    fos.write(buffer, 0, l)
                }
                fos.close()
                withContext(Dispatchers.Main) {
                    DrawableUtils.showMessage(
                        ctx, ctx.getString(
                            R.string.mapExtractionInstalled,
                            zipEntry.name
                        ), false
                    )
                    MapDownloadMgr.setMapDirectory(targetFile, true)
                }
            }
        }
        zipFile.close()
        downloadManager.remove(downloadId)
        MapDownloadMgr.completedDownloads.remove(downloadId)
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Logger.logErrorWithException("downloadMap", e)
            DrawableUtils.showMessage(
                ctx, ctx.getString(
                    R.string.mapExtractionFailed,
                    e.toString()
                ), false
            )
        }
        MapDownloadMgr.completedDownloads.remove(downloadId)
    }
}
