/*
 * Keeps the local obstacle files in step with the server list. fetchObstacleList fetches the list
 * over Retrofit and replaces the stored records. It then downloads every pending obstacle through
 * Ktor and deletes the obstacles the database reports as no longer listed. Progress lives in the
 * volatile counters, which ObstacleUpdateCoroutine resets, and each change is announced with a
 * DownloadProgressEvent on the default EventBus.
 */
package org.sollerel.BelraRo.airspace.webservice

import android.content.Context
import android.os.Build
import io.ktor.client.engine.android.Android
import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import org.sollerel.BelraRo.airspace.xcgson.GsonHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import org.greenrobot.eventbus.EventBus
import org.sollerel.BelraRo.airspace.ObstacleAlerts
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.rest.apis.AirspaceListApi
import org.sollerel.BelraRo.util.Logger
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import kotlin.coroutines.CoroutineContext

object ObstacleService : CoroutineScope {
    // The object itself, for the Java callers
    @JvmField val instance: ObstacleService = this

    var updateJob: Job? = null
    /**
     * These are volatile because event subscribers may read them on other threads.
     */
    @JvmField @Volatile var isUpdating: Boolean = false
    @JvmField @Volatile var totalFiles: Int = 0
    @JvmField @Volatile var completedFiles: Int = 0
    @JvmField @Volatile var lastError: String? = null

    val scope = MainScope()

    val eventBus: EventBus = EventBus.getDefault()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    suspend fun fetchObstacleList() {
        val obstacleApi =
            Retrofit.Builder()
                .client(HttpClientFactory.getOkHttpClient())
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                .build()
                .create(AirspaceListApi::class.java)
        val response = obstacleApi.listAirspaces()
        // A failed or empty response is only logged, and the progress event and obstacle reload
        // below still happen.
        if (!response.isSuccessful) {
            Logger.logErrorTagged("obtacleService", "Failed to download obstacle list: ${response.code()}")
        } else {
            val arr = response.body()
            if (arr == null) {
                Logger.logErrorTagged("obstacleService", "Null result?")
            } else {
                // The list is stored before downloading, so allObstaclesToDownload and
                // allObstaclesNotInOriginal work from it.
                AirwebDatabase.inMainThread {
                    it.obstacleDao().replace(arr)
                }
                Logger.logInfoTagged("obstacleService", "Updating obstacle file infos: ${arr.size} items")
                eventBus.post(DownloadRequestEvent())
                downloadPending()
                for (i in AirwebDatabase.inMainThread { it.obstacleDao().allObstaclesNotInOriginal() }) {
                    // Delete files
                    deleteObstacle(i)
                }
                eventBus.post(DownloadRequestEvent())
            }
        }
        eventBus.post(DownloadProgressEvent())
        // This is reached on every path that does not throw, so alerts reload even after a failed
        // list request.
        ObstacleAlerts.loadObstacles()
    }
    // / / END: fetchObstacleList

    fun deleteObstacle(id: Int) {
        var ofn = obstacleFile(id)
        if (ofn.exists()) {
            ofn.delete()
        }

        AirwebDatabase.inMainThread {
            it.obstacleDao().deleteObstacle(id)
        }
    }

    fun obstacleFile(id: Int, suffix: String? = null): File {
        val obstFiles = obstacleDir()
        obstFiles.mkdirs()
        // For example, id 42 with suffix ".part" gives 42.json.part, and the directory is created
        // on each call if missing.
        return File(obstFiles.absolutePath, "${id}.json${suffix ?: ""}")
    }

    fun obstacleDir(): File {
        // From API 22 the files go under the no-backup directory, and older devices use a private
        // app directory.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            File(AppConfig.appContext.noBackupFilesDir, "Obstacles.web")
        } else {
            AppConfig.appContext.getDir("Obstacles.web", Context.MODE_PRIVATE)
        }
    }

    suspend fun downloadPending() {
        val toDownload = AirwebDatabase.inMainThread {
            it.obstacleDao().allObstaclesToDownload()
        }
        // completedFiles is not reset here, so the progress count relies on the caller having
        // zeroed it.
        totalFiles = toDownload.size
        eventBus.post(DownloadProgressEvent())
        for (i in toDownload) {
            // Downloading to a .part file leaves the previous <id>.json in place until the new one
            // is complete. Any leftover part is deleted first.
            val ofn = obstacleFile(i, ".part")
            if (ofn.exists()) {
                ofn.delete()
            }
            // An exception here propagates and stops the loop, so later obstacles are not
            // attempted.
            val dlData = downloadObstacle(i, ofn)
            Logger.logInfoTagged("ObastacleService", "Download completed: $i - $dlData")
            val naf = obstacleFile(i)
            if (naf.exists()) {
                naf.delete()
            }
            ofn.renameTo(naf)
            AirwebDatabase.inMainThread {
                it.obstacleDao().insertOrReplaceFileInfo(
                    DownloadInfoRecord(dlData, i),
                )
            }
            completedFiles += 1
            eventBus.post(DownloadProgressEvent())
        }
    }

    suspend fun downloadObstacle(
        i: Int,
        ofile: File,
    ): String {
        val client = HttpClient(Android)
        val url = "${AppConfig.serverUrl}oapi/v1/xcgeojson/$i"
        Logger.logInfoTagged("ObstacleService", "Downloading $i / $url")
        try {
            val statement = client.prepareGet(url)
            // The returned info string comes from DownloadObstacleFileCoroutine, which runs while
            // the response is open.
            return statement.execute { DownloadObstacleFileCoroutine(ofile, it) }
        } catch (e: AirwebException) {
            // AirwebException passes through unchanged, and any other failure is rewrapped with
            // code 0 and its message.
            throw e
        } catch (ee: Exception) {
            throw AirwebException(0, ee.message)
        }
    }

    // The update started by FixProcessor at the start of a flight
    var job: Job? = null

    // Waits for (stops) the previous update, then fetches the obstacle list
    suspend fun download(previous: Job?) {
        ObstacleUpdateCoroutine(previous)
    }
}
