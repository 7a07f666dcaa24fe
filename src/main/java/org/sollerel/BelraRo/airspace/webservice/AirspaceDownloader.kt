/*
 * Runs the download of airspace files on a process-wide coroutine scope and reports progress
 * through shared volatile fields plus events on the default EventBus. A refresh first stores the
 * server's file list, then downloads each selected file that is missing or older than the server
 * copy. Each file is written to a ".part" file and renamed over the target only after it
 * completes. Every launched job first cancels and waits for the one stored in job, so those runs
 * do not overlap. Each run opens AirwebStorage and closes it in a finally block, then reloads the
 * airspaces.
 */
package org.sollerel.BelraRo.airspace.webservice

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.headers
import io.ktor.client.request.prepareGet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.airspace.AirspaceRepository
import org.sollerel.BelraRo.airspace.xcgson.GsonHolder
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.rest.apis.AirwebFileApi
import org.sollerel.BelraRo.util.DrawableUtils
import org.sollerel.BelraRo.util.Logger
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

// Downloads the airspace files of the selected airweb channels (the coroutine form of AirwebService)
object AirspaceDownloader : CoroutineScope {
    private const val TAG = "airweb"

    // The storage reference held while a flight runs (FixProcessor opens and closes it)
    lateinit var _db: AirwebStorage
    var job: Job? = null

    @JvmField @Volatile var isDownloading: Boolean = false
    @JvmField @Volatile var totalCount: Int = 0
    @JvmField val downloadedCount: AtomicInteger = AtomicInteger()
    @JvmField @Volatile var statusMessage: String = ""

    /**
     * MainScope defaults to the main dispatcher, so the launches below pass Dispatchers.IO
     * explicitly.
     */
    val scope = MainScope()

    val eventBus: EventBus = EventBus.getDefault()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    // The server answered 304: the stored file is current
    class NotModified(val etag: String?) : Exception("Not modified")

    // Waits for the previous job, then refreshes the file list and downloads the pending files
    suspend fun download(previous: Job?) {
        previous?.cancelAndJoin()
        // Automatic updates follow the setting of the airspace web page
        if (!AppConfig.airspaceAutoUpdate.value) {
            Logger.logInfoTagged(TAG, "Airspace auto update is off")
            return
        }
        refreshAirspaces(false)
    }

    // Refresh button
    @JvmStatic
    fun startUpdate() {
        val previous = job
        job = launch(Dispatchers.IO) {
            // Waiting for the previous job to finish, not just asking it to cancel, keeps two runs
            // from sharing the storage and the progress fields.
            previous?.cancelAndJoin()
            refreshAirspaces(true)
        }
    }

    // Cancel button
    @JvmStatic
    fun cancel() {
        // The flag is cleared and the event posted at once, before the cancelled coroutine has
        // actually unwound.
        job?.cancel(null)
        job = null
        isDownloading = false
        eventBus.post(ProgressUpdateEvent())
    }

    // Loads the channel list of the web service into the storage
    @JvmStatic
    fun fetchChannels() {
        val previous = job
        job = launch(Dispatchers.IO) {
            previous?.cancelAndJoin()
            // Constructing AirwebStorage opens the shared storage for this run. The finally block
            // pairs it with AirwebStorage.close().
            AirwebStorage(AppConfig.getContext())
            try {
                isDownloading = true
                totalCount = 0
                downloadedCount.set(0)
                statusMessage = ""
                eventBus.post(ProgressUpdateEvent())
                refreshFileInfo()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.logWarningTagged(TAG, "Airspace channel list failed: $e")
                statusMessage = e.toString()
            } finally {
                isDownloading = false
                eventBus.post(ProgressUpdateEvent())
                AirwebStorage.close()
            }
        }
    }

    // Deletes the downloaded files and their update records
    @JvmStatic
    fun clearCache() {
        val previous = job
        job = launch(Dispatchers.IO) {
            previous?.cancelAndJoin()
            AirwebStorage(AppConfig.getContext())
            try {
                // Deletes every file that has an update record and resets its validity data, then
                // reloads, so the map drops the removed airspaces.
                for (oaId in cachedIds()) {
                    AirwebStorage.deleteCache(oaId)
                    AirwebStorage.saveValidities(oaId)
                }
                statusMessage = ""
                eventBus.post(ChannelsChangedEvent())
                eventBus.post(ProgressUpdateEvent())
                loadAirspaces()
            } finally {
                AirwebStorage.close()
            }
        }
    }

    /**
     * Returns true on success and false after any reported failure. The finally block also runs on
     * cancellation: it resets the progress, closes the storage, and reloads the airspaces even
     * when nothing was downloaded.
     */
    suspend fun refreshAirspaces(force: Boolean): Boolean {
        AirwebStorage(AppConfig.getContext())
        totalCount = 0
        downloadedCount.set(0)
        statusMessage = ""
        isDownloading = true
        try {
            eventBus.post(ProgressUpdateEvent())
            refreshFileInfo()
            eventBus.post(ProgressUpdateEvent())
            downloadAirspaces(force)
        } catch (e: AirwebException) {
            Logger.logWarningTagged(TAG, "Airspace refresh failed: $e")
            statusMessage = e.toString()
            showMessage("Airspaces: $statusMessage", true)
            return false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.logWarningTagged(TAG, "Airspace refresh failed: $e")
            statusMessage = e.toString()
            showMessage("Airspaces: $statusMessage", true)
            return false
        } finally {
            isDownloading = false
            eventBus.post(ProgressUpdateEvent())
            // the channels' files now show as downloaded
            eventBus.post(ChannelsChangedEvent())
            AirwebStorage.close()
            loadAirspaces()
        }
        return true
    }

    // Reloads the airspaces with the new files
    suspend fun loadAirspaces() {
        AirspaceRepository.getInstance().loadAsync(AppConfig.getContext())
    }

    // Fetches the list of files of the web service and stores it
    suspend fun refreshFileInfo() {
        val api =
            Retrofit.Builder()
                .client(HttpClientFactory.createClient())
                .baseUrl(AppConfig.airspaceApiUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                .build()
                .create(AirwebFileApi::class.java)
        // Network and conversion errors become an AirwebException with code 0, so callers handle
        // one exception type.
        val response = try {
            api.listFiles()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw AirwebException(0, e.message)
        }
        if (!response.isSuccessful) {
            throw AirwebException(response.code(), "Failed to download airspace list")
        }
        // A successful response with no body is treated as a failure, reported with the HTTP code.
        val list = response.body() ?: throw AirwebException(response.code(), "Empty airspace list")
        Logger.logInfoTagged(TAG, "Updating airspace file infos: ${list.size} items")
        saveFileInfo(list)
        eventBus.post(ChannelsChangedEvent())
    }

    /**
     * Rewrites the channels and oafiles tables in one transaction, so readers never see a
     * half-replaced list. CONFLICT_REPLACE lets several files of the same channel insert that
     * channel row repeatedly.
     */
    fun saveFileInfo(list: List<AirwebFileInfo>) {
        synchronized(AirwebStorage.lock) {
            // With no open database, the return exits the whole function and skips the cleanup
            // below as well.
            val db = AirwebStorage.database ?: return
            db.beginTransaction()
            try {
                db.delete("channels", null, null)
                db.delete("oafiles", null, null)
                for (fi in list) {
                    val chan = ContentValues()
                    chan.put("chanid", fi.chanid)
                    chan.put("channame", fi.channame)
                    db.insertWithOnConflict("channels", null, chan, SQLiteDatabase.CONFLICT_REPLACE)
                    val file = ContentValues()
                    file.put("oaid", fi.oaid)
                    file.put("chanid", fi.chanid)
                    file.put("name", fi.name)
                    file.put("description", fi.description)
                    // A file without a server date is stored as 0, so a stored copy never counts
                    // as older than it.
                    file.put("lastupdate", fi.oalast_update?.toEpochMilli() ?: 0L)
                    db.insertWithOnConflict("oafiles", null, file, SQLiteDatabase.CONFLICT_REPLACE)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        // Files no longer offered by the service
        val offered = list.map { it.oaid }.toSet()
        // Removes the cached files that the new list no longer contains, along with their validity
        // data.
        for (oaId in cachedIds()) {
            if (oaId !in offered) {
                AirwebStorage.deleteCache(oaId)
                AirwebStorage.saveValidities(oaId)
            }
        }
    }

    private fun cachedIds(): List<Int> {
        synchronized(AirwebStorage.lock) {
            val db = AirwebStorage.database ?: return emptyList()
            val ids = ArrayList<Int>()
            db.rawQuery("SELECT oaid FROM oaupdates", null).use { c ->
                while (c.moveToNext()) ids.add(c.getInt(0))
            }
            return ids
        }
    }

    private fun lastUpdate(oaId: Int): Long {
        synchronized(AirwebStorage.lock) {
            val db = AirwebStorage.database ?: return 0L
            // Returns 0 when the file is unknown.
            db.rawQuery("SELECT lastupdate FROM oafiles WHERE oaid=?", arrayOf(oaId.toString())).use { c ->
                return if (c.moveToNext()) c.getLong(0) else 0L
            }
        }
    }

    // Selected files not fetched yet, changed on the server, or all selected ones when forced
    fun getPendingIds(force: Boolean): List<Int> {
        // A file is pending when the run is forced, when it has no update record, when its JSON
        // file is missing, or when it is outdated. For example, a stored lastModified of 1000
        // against a server lastupdate of 2000 makes it pending.
        return AirwebStorage.getSelectedOaIds().map { it as Int }.filter { oaId ->
            val info = AirwebStorage.getUpdateInfo(oaId)
            force || info == null || !AirwebStorage.getJsonFile(oaId, null).exists() ||
                info.lastModified < lastUpdate(oaId)
        }
    }

    suspend fun downloadAirspaces(force: Boolean) {
        val toDownload = getPendingIds(force)
        // Returning here leaves totalCount at 0, so no progress fraction is shown.
        if (toDownload.isEmpty()) return
        showMessage(AppConfig.getContext().getString(R.string.airspaceDownloadingFmt, toDownload.size), false)
        totalCount = toDownload.size
        eventBus.post(ProgressUpdateEvent())
        // One client serves every file and is closed by use{} even when a download throws.
        HttpClient(Android).use { client ->
            for (oaId in toDownload) {
                // A failing file throws out of the loop, so the later files in the list are not
                // attempted in this run.
                downloadFile(client, oaId)
                downloadedCount.getAndIncrement()
                eventBus.post(ProgressUpdateEvent())
            }
        }
        showMessage(AppConfig.getContext().getString(R.string.airspaceUpdated), false)
    }

    suspend fun downloadFile(client: HttpClient, oaId: Int) {
        // A leftover partial file from an interrupted run is removed before writing a new one.
        val partFile = AirwebStorage.getJsonFile(oaId, ".part")
        if (partFile.exists()) {
            partFile.delete()
        }
        val target = AirwebStorage.getJsonFile(oaId, null)
        // Ask for changes only when the file is there
        val info = if (target.exists()) AirwebStorage.getUpdateInfo(oaId) else null
        val url = "${AppConfig.airspaceApiUrl}api/v5/files/$oaId"
        Logger.logInfoTagged(TAG, "Downloading $oaId / $url")
        val result: FetchInfo
        try {
            result = client.prepareGet(url) {
                headers(IfNoneMatchHeaderBuilder(info))
            }.execute { AirspaceFileDownloader(it, partFile) }
        } catch (e: NotModified) {
            Logger.logInfoTagged(TAG, "OAFile $oaId already downloaded.")
            AirwebStorage.saveUpdateInfo(oaId, FetchInfo(Date().time, e.etag ?: info?.etag ?: ""))
            return
        } catch (e: AirwebException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw AirwebException(0, e.message)
        }
        Logger.logInfoTagged(TAG, "Download completed: $oaId - $result")
        // The target is replaced only after the complete download, so a failed transfer leaves the
        // previous file untouched.
        if (target.exists()) {
            target.delete()
        }
        partFile.renameTo(target)
        // The update info is saved before the validities and the description are derived from the
        // new file.
        AirwebStorage.saveUpdateInfo(oaId, FetchInfo(result.lastModified, result.etag ?: ""))
        AirwebStorage.saveValidities(oaId)
        AirwebStorage.updateDescription(oaId)
    }

    private fun showMessage(text: String, warn: Boolean) {
        DrawableUtils.showMessage(AppConfig.getContext(), text, warn)
    }
}
