package org.sollerel.BelraRo.ui

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger
import java.io.File
import java.util.Collections

/**
 * The vector maps (.map files): where downloaded maps are extracted, which map files are in use
 * (AppConfig.mapDirectories: map files, or one directory whose maps are all used), and the
 * processing of finished DownloadManager downloads (unzipping, see [mapDownloadTask]).
 */
object MapDownloadMgr : CoroutineScope by MainScope() {
    /** Description of the DownloadManager requests of map downloads (DownloadMapActivity). */
    const val DOWNLOAD_DESCRIPTION = "BelraRo Map download"

    /** Downloads whose completion was seen (being processed or processed). */
    @JvmField
    val completedDownloads: MutableSet<Long> = Collections.synchronizedSet(HashSet<Long>())

    /** Downloads being unzipped now. */
    @JvmField
    val processingDownloads: MutableSet<Long> = Collections.synchronizedSet(HashSet<Long>())

    /** Changes when the set of map files changes (a map was installed, selected or removed). */
    @JvmField
    val mapAvailableLazy: Lazy<MutableLiveData<Long>> = lazy { MutableLiveData<Long>() }

    /** Receiver of DownloadManager.ACTION_DOWNLOAD_COMPLETE (registered by App). */
    @JvmField
    val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives -1, and such broadcasts are ignored.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            if (id != -1L) onDownloadCompleted(id)
        }
    }

    /** The default directory of the maps (Map/RoadMap of the app's storage). */
    @JvmStatic
    fun getMapDirectory(): File = AppConfig.getDirectory("Map/RoadMap")

    /** The directory downloaded maps are extracted to: the chosen storage, else the default directory. */
    @JvmStatic
    fun getExtractDirectory(): File {
        val dirs = AppConfig.mapDirectories.getValue()
        // A single entry that is a directory means the maps of that storage are used, so maps are
        // extracted there. Any other list (one file, several files) extracts to the default
        // directory.
        val dir = if (dirs.size == 1 && File(dirs[0]).isDirectory) File(dirs[0]) else getMapDirectory()
        // Created on every call so the extraction target exists. An existing directory is left as
        // it is.
        dir.mkdirs()
        return dir
    }

    /** Whether the map storage can be used (app storage from Android 10 on, else mounted external storage). */
    @JvmStatic
    fun canUseMapStorage(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /** Uses (selected) or stops using the map file. A list left empty falls back to the default directory. */
    @JvmStatic
    fun setMapDirectory(file: File, selected: Boolean) {
        val current = AppConfig.mapDirectories.getValue().toMutableList()
        if (current.size == 1 && File(current[0]).isDirectory) {
            // all maps of the directory were used: from now on the map files are listed one by one
            val dir = File(current[0])
            current.clear()
            // listFiles() is null for an unreadable directory, and then no file is listed. The
            // name is lowercased, so ".MAP" files count too.
            dir.listFiles()?.filter { it.isFile && it.name.lowercase().endsWith(".map") }?.forEach { current.add(it.path) }
        }
        // Removed first so that selecting a file already in the list never adds it twice.
        current.remove(file.path)
        if (selected && file.exists()) current.add(file.path)
        // The stored list is never empty. An empty list becomes the default directory, which again
        // means all maps there are used.
        if (current.isEmpty()) current.add(getMapDirectory().path)
        AppConfig.mapDirectories.setValue(current.toTypedArray())
        // postValue, because this may be called off the main thread. The value is only a change
        // stamp.
        mapAvailableLazy.value.postValue(System.currentTimeMillis())
    }

    /** Whether the DownloadManager download ended successfully. */
    @JvmStatic
    fun isDownloadSuccessful(downloadManager: DownloadManager, downloadId: Long): Boolean {
        // The cursor is closed by use. No row (a removed download) counts as not successful.
        downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { c ->
            if (!c.moveToFirst()) return false
            return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        }
    }

    /** Whether the download is a map download of this program. */
    fun isMapDownload(downloadManager: DownloadManager, downloadId: Long): Boolean {
        downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { c ->
            if (!c.moveToFirst()) return false
            return c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION)) == DOWNLOAD_DESCRIPTION
        }
    }

    /** A download finished (or is processed again from the download list): its maps are unzipped. */
    fun onDownloadCompleted(downloadId: Long) {
        val ctx = AppConfig.appContext
        val downloadManager = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        try {
            // isMapDownload runs first, so other apps' downloads never enter completedDownloads.
            // add() is false for an id already seen, so a repeated broadcast does not unzip a
            // download twice. When the query fails, the id is not marked as completed, so a later
            // call can process it.
            if (!isMapDownload(downloadManager, downloadId) || !completedDownloads.add(downloadId)) return
        } catch (e: Exception) {
            Logger.logErrorWithException("downloadMap", e)
            return
        }
        // Marked before the post, so observers already see the download as in progress.
        processingDownloads.add(downloadId)
        mapAvailableLazy.value.postValue(System.currentTimeMillis())
        // Unzipping runs on the IO dispatcher. The finally block takes the id out of
        // processingDownloads and notifies observers even when mapDownloadTask throws.
        launch(Dispatchers.IO) {
            try {
                mapDownloadTask(downloadManager, downloadId, ctx)
            } finally {
                processingDownloads.remove(downloadId)
                mapAvailableLazy.value.postValue(System.currentTimeMillis())
            }
        }
    }
}
