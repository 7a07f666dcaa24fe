package org.sollerel.BelraRo.navig

import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import com.google.android.gms.internal.mlkit_vision_barcode.x1
import com.google.android.gms.internal.mlkit_vision_barcode.zzq
import com.google.android.gms.internal.mlkit_vision_barcode.zzsm
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.s4_2
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import geodesy.LonLat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import k4.o7_2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.activelook.ClickActionListener
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.CallbackClickListener
import org.sollerel.BelraRo.config.GenericDialogClickListener
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.rest.apis.TaskShareApi
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.util.NativeLibrary
import org.sollerel.BelraRo.util.PlacesPaymentsDb
import taskqr.QrTaskWaypoints

class TaskImportController(
    private val activity: BaseActivity,
    private val rootView: LinearLayout,
    private val taskFormat: TaskType,
    private val taskListener: (TaskType) -> Unit,
) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private val scope = MainScope()

    // Launchers.
    private val galleryLauncher = activity.registerForActivityResult(c.b_2()) { uri: Uri? ->
        if (uri != null) launch { scanQrFromImage(uri) }
    }

    private val cameraLauncher = activity.registerForActivityResult(c.b_2()) { uri: Uri? ->
        if (uri != null) launch { scanQrFromImage(uri) }
    }

    val permissionLauncher = activity.registerForActivityResult(c.b_2()) { uri: Uri? ->
        if (uri != null) launch { scanQrFromImage(uri) }
    }

    var job: Job? = null

    private val taskShareApi = retrofit2.Retrofit.Builder()
        .baseUrl("https://taskshare.example")
        .client(HttpClientFactory.getOkHttpClient())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .build().create(TaskShareApi::class.java)

    private suspend fun uploadTask() {
        val json = toJsonString()
        val postBody = json.toRequestBody("application/json".toMediaType())
        try {
            // non-ASCII characters are replaced before the upload
            val inv: String = Regex("[^\\x00-\\x7F]").replace(AppConfig.pilotName.getValue(), "_")
            val retrofitData = taskShareApi.saveTask(inv, postBody)
            if (retrofitData.code() == 200) {
                val shortCode = retrofitData.body()?.taskCode
                val builder = AlertDialog.Builder(activity)
                val dialog = builder
                    .setTitle(R.string.navCompShareTaskCodeTitle)
                    .setMessage(activity.getString(R.string.navCompShareTaskCodeStr, shortCode))
                    .setPositiveButton(R.string.dlgOk, null)
                    .setNegativeButton(R.string.navCompShareTaskCodeShare, null)
                    .setNeutralButton(R.string.navCompShareTaskCodeUrlShare, null)
                    .create()
                dialog.show()
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(ShareTaskListener(this, shortCode))
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(ShareTaskListener(shortCode, this))
            } else {
                val error = retrofitData.errorBody()
                if (error != null) {
                    val errorStr = error.string()
                    Logger.logError("shareInternetTask", "Error uploading task: " + errorStr)
                    showMessage(errorStr)
                }
            }
        } catch (e: IOException) {
            val errStr: String = activity.getString(R.string.navTaskShareIOError, e.toString())
            showMessage(errStr)
        } catch (e: java.lang.Exception) {
            Logger.logErrorException(e)
            val errStr = e.toString()
            showMessage(errStr)
        }
    }

    // Shows the message on the main thread
    suspend fun showMessage(msg: String) {
        withContext(Dispatchers.Main) {
            r5.n_2.g(rootView, msg, 0).h()
        }
    }

    // Asks the user for file name and stores task file to the Tasks dir
    private suspend fun askTaskFileName() {
        val defaultname: String = run {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = TimeZone.getDefault()
            val dateStr: String = sdf.format(Date())
            String.format("saved_task_%s", dateStr)
        }
        val v: View = activity.layoutInflater.inflate(R.layout.navigation_competition_save_as, null, false)
            ?: throw NullPointerException("rootView")
        val edit = v as EditText
        val binding = com.google.gson.internal.g_2(edit, edit, 0)
        edit.setText(defaultname)
        val name = suspendCoroutine<String?> {
            AlertDialog.Builder(activity)
                .setTitle(R.string.navCompSaveAs)
                .setView(edit)
                .setNegativeButton(R.string.dlgCancel, CallbackClickListener(11, it))
                .setOnCancelListener(CancelContinuationListener(3, it))
                .setPositiveButton(R.string.dlgSave, GenericDialogClickListener(binding, it, 3))
                .show()
        }
        if (!name.isNullOrEmpty()) {
            val filename = if (name.endsWith(".xctsk")) name else name + ".xctsk"
            if (saveTaskFile(filename, false) == null) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.dlgOverwriteTitle)
                builder.setMessage(activity.getString(R.string.dlgOverwriteMessage, filename))
                builder.setNegativeButton(R.string.dlgNo, null)
                builder.setPositiveButton(R.string.dlgYes, ClickActionListener(this, 12, filename))
                builder.show()
            }
        }
    }

    fun saveTaskFile(fname: String, overwrite: Boolean): File? {
        val dir: File = AppConfig.getStorageDir("Tasks")
        val file = File(dir, fname)
        if (!overwrite && file.exists()) {
            return null
        }
        try {
            dir.mkdirs()
            val data = toJsonString()
            val bytes = data.toByteArray(StandardCharsets.UTF_8)
            val out = FileOutputStream(file)
            out.write(bytes)
            out.close()
        } catch (e: IOException) {
            Logger.logVerboseException(e)
            return null
        }
        return file
    }

    // Returns JSON of the current task.
    fun toJsonString(): String = when (taskFormat) {
        TaskType.XcTask -> TaskManager.toWaypoint.toJson()
        TaskType.RaceTask -> TaskManager.competition.toJson(TaskVersion.TASK_VERSION_1)
    }.toString()


    // Loads task from the string. Auto-detects format
    fun parseTaskString(str: String) {
        try {
            loadTask(o7_2.s(str))
        } catch (e: JsonParseException) {
            Logger.logError("qrcode", e.message)

            val msg: String = String.format("%s: %s", activity.getString(R.string.navCompParseError), e.message)
            r5.n_2.g(rootView, msg, 0).h()
        }
    }

    // Loads task to the active task
    fun loadTask(json: JsonElement) {
        try {
            if (TaskManager.toWaypoint.isWaypointTask(json)) {
                parseQrTask(json)
            } else {
                val navigator = TrackService.getInfo()?.waypointManager
                val wf: WaypointManager = navigator ?: WaypointManager()

                TaskManager.competition.loadFromJson(wf, json)
                TaskManager.setActive(TaskManager.competition)
                TaskManager.save()

                r5.n_2.f(rootView, R.string.navCompLoadTaskSuccess, 0).h()
                taskListener(TaskType.RaceTask)
            }
        } catch (e: NavigationException) {
            Logger.logError("qrcode", e.message)
            val str = String.format("%s: %s", activity.getString(R.string.navCompParseError), e.message)
            r5.n_2.g(rootView, str, 0).h()
        } catch (e2: Exception) {
            Logger.logErrorWithException("loadtask", e2)
            val str2 = String.format("Unknown error during loading task: %s", e2.message)
            r5.n_2.g(rootView, str2, 0).h()
        }
    }

    // Stores an array of waypoints as task and switches to normal task viewing mode
    fun applyWaypointTask(wpts: java.util.ArrayList<Waypoint>) {
        val toWaypoint: TaskToWaypoint = TaskManager.toWaypoint
        toWaypoint.setWaypoints(wpts, null)
        if (!toWaypoint.waypoints.isEmpty()) {
            toWaypoint.currentIndex = 0
        }
        TaskManager.setActive(toWaypoint)
        TaskManager.save()
        taskListener(TaskType.XcTask)
    }

    // Parses JSON as a WPTLIST or QR waypoint task
    private fun parseQrTask(json: JsonElement) {
        if (json !is JsonObject) {
            throw NavigationException("Object expected.")
        }
        val task = json
        if (task.get("taskType")?.asString == "WPTLIST") {

            // WPTLIST task format
            val taskType = task.get("taskType").asString
                ?: throw NavigationException("Missing task type")
            if (taskType != "WPTLIST") {
                throw NavigationException("Task type is not WPTLIST")
            }
            val points = task.getAsJsonArray("points") ?: throw NavigationException("Missing points array")

            val wpts = ArrayList<Waypoint>()
            for (wpl in points) {
                if (wpl is JsonObject) {
                    val cur = wpl
                    val ll = LonLat(cur.get("lon").asDouble, cur.get("lat").asDouble)
                    var h = NativeLibrary.getElevation(ll)
                    if (h.isNaN()) h = 0.0

                    wpts += Waypoint(ll, String.format("WPT%d", wpts.size + 1), 5, "", altitude = h, altitudeValid = true)
                }
            }
            applyWaypointTask(wpts)
        } else {
            if (task.get("T")?.asString != "W") {
                throw NavigationException("Missing task type")
            }
            val v: JsonElement? = task.get("V")
            if (v == null || v.asInt != 2) {
                throw NavigationException("Unsupported QR version.")
            }

            val arr = task.getAsJsonArray("t")

            val wm = TrackService.getInfo().waypointManager
            val allWaypoints = wm.waypoints
            val wpts = ArrayList<Waypoint>()
            for (item in arr) {
                val wp = QrTaskWaypoints.parseWaypoint(allWaypoints, item)
                if (wp != null) wpts.add(wp)
            }

            applyWaypointTask(wpts)
        }
    }

    // Handles QR code data string
    fun handleQrCode(str: String) {
        Logger.logDebug("QR code: ", str)
        if (str.startsWith("XCTSK:")) {
            parseTaskString(str.substring(6))
        } else if (str.startsWith("https://xcplanner.appspot.com") || str.startsWith("https://flyxc.app") ||
            str.startsWith("https://skysight.io") || str.startsWith("https://beta.skysight.io")) {
            val urlVal = Uri.parse(str)
            val tp: String? = urlVal.getQueryParameter("p")
            if (tp == null) {
                r5.n_2.f(rootView, R.string.navCompScanTaskQrUnsupported, 0).h()
                return
            }
            val values = PlacesPaymentsDb.decodeValues(tp)
            val coords = PlacesPaymentsDb.splitTuples(2, values)
            PlacesPaymentsDb.accumulateDeltas(coords)
            val wpts = ArrayList<Waypoint>()
            for ((i, ll) in coords.withIndex()) {
                val wpll = LonLat(ll[1] / 100000.0, ll[0] / 100000.0)
                var elev = NativeLibrary.getElevation(wpll)
                if (elev.isInfinite() || elev.isNaN()) {
                    elev = 0.0
                }
                wpts += Waypoint(wpll, String.format("WPT%d", i + 1), 5, "", altitude = elev, altitudeValid = true)
            }
            applyWaypointTask(wpts)
        } else {
            r5.n_2.f(rootView, R.string.navCompScanTaskQrUnsupported, 0)
                .h()
        }
    }

    // Scans a picture for QR code
    suspend fun scanQrFromImage(uri: Uri) {
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)

            // try different sizes of the image
            var qrCodeResult: String? = null
            var maxSide = 700.0
            while (maxSide <= 1300.0) {
                qrCodeResult = decodeQrBitmap(bitmap, maxSide)
                Logger.logDebug("qr-scanner", String.format("QR maxSide: %f - %s", maxSide, qrCodeResult))

                if (qrCodeResult != null)
                    break
                maxSide += 300.0
            }

            if (qrCodeResult != null) {
                handleQrCode(qrCodeResult)
            } else
                r5.n_2.f(rootView,
                    R.string.navCompScanTaskQrGalleryFail,
                    0).h()
        } catch (e: Exception) {
            r5.n_2.g(rootView,
                e.toString(),
                0).h()
            Logger.logErrorException(e)
        }
    }

    suspend fun decodeQrBitmap(bitmap: Bitmap, maxSide: Double): String? {
        val scaleTo: Double =
            maxSide / max(bitmap.width, bitmap.height)

        val scaledBitmap = if (scaleTo < 1.0) {
            Bitmap.createScaledBitmap(
                bitmap, (bitmap.width * scaleTo).toInt(),
                (bitmap.height * scaleTo).toInt(), true
            ).copy(
                Bitmap.Config.ARGB_8888, true
            )
        } else
            bitmap

        val ts = SystemClock.elapsedRealtime()
        val image = y7.a_2(scaledBitmap)
        y7.a_2.c(
            -1, 1,
            scaledBitmap.height, scaledBitmap.width,
            scaledBitmap.allocationByteCount,
            0, ts
        )

        // Build options, 256 is the QR code format
        val options = s7.b_2(256, false, null)

        // Get instance of the scanner and process the image
        val task: t4.s_2 = s4_2.i(options).b(image)
        task.l(h7.n_2())

        return try {
            // Process ML kit scanner object
            val barcodes: List<u7.a_2> = x1.a(task)
            if (barcodes.isNotEmpty()) {
                val raw = barcodes.first().a as w7.g_2
                val parcel = raw.b
                when (raw.a) {
                    0 -> (parcel as zzsm).w
                    else -> (parcel as zzq).h
                }
            } else
                null
        } catch (e: Exception) {
            Logger.logError("qr-scanner", String.format("Failed QR scan with maxside/scale: %f/%f: %s", maxSide, scaleTo, e))
            null
        }
    }

    suspend fun showChoiceDialog(@StringRes title: Int, @ArrayRes choice: Int) = suspendCoroutine<Int?> {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title).setOnCancelListener(CancelContinuationListener(4, it))
        builder.setItems(choice, CallbackClickListener(12, it))
        builder.setNegativeButton(R.string.dlgCancel, CallbackClickListener(13, it)).show()
    }
}
