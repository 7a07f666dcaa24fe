/*
 * Brings navigation tasks in and out of the app: it uploads the current task to a share service,
 * saves it as a .xctsk file, and loads tasks from JSON text, scanned QR codes or gallery pictures.
 * Text from a QR code flows handleQrCode → parseTaskString → loadTask, which either builds a
 * waypoint task via parseQrTask and applyWaypointTask or restores a competition task. Every
 * successful load makes the task active in TaskManager, saves it and reports the new TaskType
 * through taskListener. Coroutines run on a MainScope, and dialogs are awaited with
 * suspendCoroutine, with the continuation handed to listener objects.
 */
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
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.snackbar.Snackbar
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
import com.google.gson.JsonParser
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
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * taskFormat only decides which task toJsonString serialises; taskListener is told which TaskType
 * became active after a load.
 */
class TaskImportController(
    @JvmField
    val activity: BaseActivity,
    private val rootView: LinearLayout,
    val taskFormat: TaskType,
    private val taskListener: (TaskType) -> Unit,
) : CoroutineScope {

    /**
     * The getter reads scope on each call, so it works even though scope is declared below;
     * MainScope dispatches on the main thread, so every launch here starts on the UI thread.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private val scope = MainScope()

    // Launchers.
    private val galleryLauncher = activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) launch { scanQrFromImage(uri) }
    }

    // an image to scan for a QR code (ActivityResultHandler kind 1)
    val cameraLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 1))

    // a task file picked with the system chooser (ActivityResultHandler kind 2)
    fun getActivity(): BaseActivity = activity

    /**
     * Like the other launchers, this is registered while the controller is built;
     * registerForActivityResult throws if the activity is already started, so the controller must
     * be created early in the activity's life.
     */
    @JvmField
    val permissionLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 2))

    // the QR code read by BarcodeCaptureActivity (ActivityResultHandler kind 0)
    val fileLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 0))

    @JvmField var job: Job? = null

    // The running import or upload (Java reads it both as the field and through getJob())
    fun getJob(): Job? = job

    /**
     * Built once per controller, so the base URL is read at construction and later changes to the
     * setting do not reach this instance; Retrofit rejects a base URL that does not end in '/'.
     */
    internal val taskShareApi = retrofit2.Retrofit.Builder()
        .baseUrl(AppConfig.taskShareUrlSetting.value)
        .client(HttpClientFactory.getOkHttpClient())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .build().create(TaskShareApi::class.java)

    /**
     * Serialises the current task, posts it under the pilot name and shows the returned short code
     * in a dialog with two share buttons.
     */
    suspend fun uploadTask() {
        // This runs before the try, so a failure while serialising propagates to the caller
        // instead of becoming a message.
        val json = toJsonString()
        val postBody = json.toRequestBody("application/json".toMediaType())
        try {
            // non-ASCII characters are replaced before the upload
            val inv: String = Regex("[^\\x00-\\x7F]").replace(AppConfig.pilotName.getValue(), "_")
            // For example, a pilot name "Zoë" is sent as "Zo_".
            val retrofitData = taskShareApi.saveTask(inv, postBody)
            // Only exactly 200 counts as success; any other code, including other 2xx codes, goes
            // to the else branch, which shows a message only when an error body exists.
            if (retrofitData.code() == 200) {
                // Null when the response has no body; the null is passed on to the message and the
                // listeners unchanged.
                val shortCode = retrofitData.body()?.taskCode
                val builder = AlertDialog.Builder(activity)
                val dialog = builder
                    .setTitle(R.string.navCompShareTaskCodeTitle)
                    .setMessage(activity.getString(R.string.navCompShareTaskCodeStr, shortCode))
                    .setPositiveButton(R.string.dlgOk, null)
                    .setNegativeButton(R.string.navCompShareTaskCodeShare, null)
                    .setNeutralButton(R.string.navCompShareTaskCodeUrlShare, null)
                    .create()
                // getButton returns null until the dialog is shown, so the listeners are attached
                // after show(); setting them directly replaces the default handler, so pressing a
                // share button does not close the dialog.
                dialog.show()
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(ShareTaskListener(this, shortCode))
                // The two ShareTaskListener constructors differ only in argument order, and that
                // order selects which one each button gets.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(ShareTaskListener(shortCode, this))
            } else {
                val error = retrofitData.errorBody()
                if (error != null) {
                    // An OkHttp body can be read only once, so the string is kept and reused for
                    // both the log and the message.
                    val errorStr = error.string()
                    Logger.logErrorTagged("shareInternetTask", "Error uploading task: " + errorStr)
                    showMessage(errorStr)
                }
            }
        } catch (e: IOException) {
            // IOException is caught before the general Exception so that network failures get the
            // localized text.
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
        // Callers may run on other dispatchers; duration 0 is Snackbar.LENGTH_LONG, the value
        // every snackbar in this class uses.
        withContext(Dispatchers.Main) {
            Snackbar.make(rootView, msg, 0).show()
        }
    }

    // Asks the user for file name and stores task file to the Tasks dir
    suspend fun askTaskFileName() {
        // Produces "saved_task_" followed by the local date in year-month-day form.
        val defaultname: String = run {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // The default zone makes the date match the user's local calendar day.
            sdf.timeZone = TimeZone.getDefault()
            val dateStr: String = sdf.format(Date())
            String.format("saved_task_%s", dateStr)
        }
        // The layout's root must be an EditText, otherwise the cast below throws
        // ClassCastException.
        val v: View = activity.layoutInflater.inflate(R.layout.navigation_competition_save_as, null, false)
            ?: throw NullPointerException("rootView")
        val edit = v as EditText
        val binding = edit
        edit.setText(defaultname)
        // The coroutine stays suspended until one of the listeners holding the continuation
        // resumes it; the resumed value becomes name.
        val name = suspendCoroutine<String?> {
            AlertDialog.Builder(activity)
                .setTitle(R.string.navCompSaveAs)
                .setView(edit)
                .setNegativeButton(R.string.dlgCancel, CallbackClickListener(11, it))
                .setOnCancelListener(CancelContinuationListener(3, it))
                .setPositiveButton(R.string.dlgSave, GenericDialogClickListener(binding, it, 3))
                .show()
        }
        // A null or empty result, as after cancelling, ends without saving.
        if (!name.isNullOrEmpty()) {
            // "alps" becomes "alps.xctsk"; "alps.xctsk" is kept as is.
            val filename = if (name.endsWith(".xctsk")) name else name + ".xctsk"
            // saveTaskFile returns null both when the file exists and when writing fails, so
            // either case reaches the overwrite prompt.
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

    // Entry points for the Java callers (TaskCompetitionConfig, ActivityResultHandler, ClickActionListener)
    fun launchShareTask(): Job = launch { shareTask() }

    /**
     * Each launch helper returns its Job so Java callers can track or cancel the work.
     */
    fun launchLoadTask(): Job = launch { loadTaskOptions() }

    fun launchImportUri(uri: Uri): Job = launch { importUri(uri) }

    fun launchReadTaskFile(uri: Uri): Job = launch { readTaskFile(uri) }

    /**
     * Same result as saveTaskFile.
     */
    fun saveAs(fname: String, overwrite: Boolean): File? = saveTaskFile(fname, overwrite)

    /**
     * Returns the written file, or null when the file exists and overwrite is false, or when an
     * IOException occurs.
     */
    fun saveTaskFile(fname: String, overwrite: Boolean): File? {

        val dir: File = AppConfig.getStorageDir("Tasks")
        val file = File(dir, fname)
        // The existence check comes before mkdirs, so a missing directory simply means no clash.
        if (!overwrite && file.exists()) {
            return null
        }
        try {
            dir.mkdirs()
            val data = toJsonString()
            // Explicit UTF-8 keeps the bytes independent of the platform default charset.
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
        // The when has no else branch, so adding a TaskType value stops this from compiling until
        // it is handled.
        TaskType.XcTask -> TaskManager.toWaypoint.toJson()
        TaskType.RaceTask -> TaskManager.competition.buildJson(TaskVersion.TASK_VERSION_1)
    }.toString()


    // Loads task from the string. Auto-detects format
    fun parseTaskString(str: String) {
        try {
            // JsonParser throws JsonSyntaxException, a JsonParseException, for malformed text;
            // errors while applying the task are handled inside loadTask.
            loadTask(JsonParser.parseString(str))
        } catch (e: JsonParseException) {
            Logger.logErrorTagged("qrcode", e.message)

            val msg: String = String.format("%s: %s", activity.getString(R.string.navCompParseError), e.message)
            Snackbar.make(rootView, msg, 0).show()
        }
    }

    // Loads task to the active task
    fun loadTask(json: JsonElement) {
        try {
            // Waypoint-style JSON is checked first; anything else is treated as a competition
            // task.
            if (TaskManager.toWaypoint.isWaypointTask(json)) {
                parseQrTask(json)
            } else {
                // Uses the running service's navigator, or a fresh WaypointManager when the
                // service info or its navigator is null.
                val navigator = TrackService.getInfo()?.navigator
                val wf: WaypointManager = navigator ?: WaypointManager()

                TaskManager.competition.restoreFromJson(wf, json)
                // The task is made active before saving, so the saved state already holds the new
                // active task.
                TaskManager.setActive(TaskManager.competition)
                TaskManager.save()

                Snackbar.make(rootView, R.string.navCompLoadTaskSuccess, 0).show()
                // Reports RaceTask whatever taskFormat this controller was built with.
                taskListener(TaskType.RaceTask)
            }
        } catch (e: NavigationException) {
            // NavigationException messages come from the format checks in parseQrTask and get the
            // localized prefix; any other exception is shown as an unknown error.
            Logger.logErrorTagged("qrcode", e.message)
            val str = String.format("%s: %s", activity.getString(R.string.navCompParseError), e.message)
            Snackbar.make(rootView, str, 0).show()
        } catch (e2: Exception) {
            Logger.logErrorWithException("loadtask", e2)
            val str2 = String.format("Unknown error during loading task: %s", e2.message)
            Snackbar.make(rootView, str2, 0).show()
        }
    }

    // Stores an array of waypoints as task and switches to normal task viewing mode
    fun applyWaypointTask(wpts: java.util.ArrayList<Waypoint>) {
        // Replaces the waypoints of the shared TaskManager.toWaypoint instance rather than
        // creating a new task.
        val toWaypoint: TaskToWaypoint = TaskManager.toWaypoint
        toWaypoint.setWaypoints(wpts, null)
        // An empty list leaves currentIndex as it was; otherwise navigation starts at the first
        // waypoint.
        if (!toWaypoint.waypoints.isEmpty()) {
            toWaypoint.currentIndex = 0
        }
        // From parseQrTask this runs inside loadTask's try, but handleQrCode's URL branch calls it
        // directly, so failures there reach that caller.
        TaskManager.setActive(toWaypoint)
        TaskManager.save()
        taskListener(TaskType.XcTask)
    }

    // Parses JSON as a WPTLIST or QR waypoint task
    private fun parseQrTask(json: JsonElement) {
        // Thrown NavigationExceptions are caught and shown by loadTask.
        if (json !is JsonObject) {
            throw NavigationException("Object expected.")
        }
        val task = json
        // A missing taskType gives null through the safe call and falls through to the compact QR
        // format.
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
                // Entries that are not objects are skipped and do not take up a WPT number.
                if (wpl is JsonObject) {
                    val cur = wpl
                    // A point without lon or lat makes get return null and the call throws;
                    // loadTask reports that as an unknown error.
                    val ll = LonLat(cur.get("lon").asDouble, cur.get("lat").asDouble)
                    var h = NativeLibrary.getElevation(ll)
                    // A NaN elevation becomes 0.0.
                    if (h.isNaN()) h = 0.0

                    // Names follow accepted points: the third object point is "WPT3".
                    wpts += Waypoint(ll, String.format("WPT%d", wpts.size + 1), 5, "", null, h, 0, 0, true)
                }
            }
            applyWaypointTask(wpts)
        } else {
            // The compact format needs T equal to "W" and V equal to 2.
            if (task.get("T")?.asString != "W") {
                throw NavigationException("Missing task type")
            }
            val v: JsonElement? = task.get("V")
            if (v == null || v.asInt != 2) {
                throw NavigationException("Unsupported QR version.")
            }

            val arr = task.getAsJsonArray("t")

            // The parser receives the navigator's current waypoint list, or that of a fresh
            // manager when no navigator exists.
            val wm = TrackService.getInfo()?.navigator ?: WaypointManager()
            val allWaypoints = wm.waypoints
            val wpts = ArrayList<Waypoint>()
            for (item in arr) {
                val wp = WaypointParser.parse(allWaypoints, item)
                // Items the parser returns null for are dropped, so the task can be shorter than
                // the array.
                if (wp != null) wpts.add(wp)
            }

            applyWaypointTask(wpts)
        }
    }

    // Handles QR code data string
    fun handleQrCode(str: String) {
        Logger.logDebugTagged("QR code: ", str)
        // Checks prefixes in order: an XCTSK: payload, then the listed planner URLs, and anything
        // else is unsupported.
        if (str.startsWith("XCTSK:")) {
            // "XCTSK:" is six characters, so "XCTSK:{...}" leaves "{...}".
            parseTaskString(str.substring(6))
        } else if (str.startsWith("https://xcplanner.appspot.com") || str.startsWith("https://flyxc.app") ||
            str.startsWith("https://skysight.io") || str.startsWith("https://beta.skysight.io")) {
            // Only the query parameter p is read from these URLs.
            val urlVal = Uri.parse(str)
            val tp: String? = urlVal.getQueryParameter("p")
            if (tp == null) {
                Snackbar.make(rootView, R.string.navCompScanTaskQrUnsupported, 0).show()
                return
            }
            val values = PlacesPaymentsDb.decodeWinch(tp)
            @Suppress("UNCHECKED_CAST") val coords = PlacesPaymentsDb.splitRows(2, values) as ArrayList<IntArray>
            PlacesPaymentsDb.accumulateRows(coords)
            val wpts = ArrayList<Waypoint>()
            for ((i, ll) in coords.withIndex()) {
                // Row values are coordinates times 100000, latitude first: [4612345, 1234567]
                // becomes latitude 46.12345 and longitude 12.34567, and LonLat takes longitude
                // first.
                val wpll = LonLat(ll[1] / 100000.0, ll[0] / 100000.0)
                var elev = NativeLibrary.getElevation(wpll)
                // Unlike parseQrTask, infinite elevations are also replaced by 0.0 here.
                if (elev.isInfinite() || elev.isNaN()) {
                    elev = 0.0
                }
                wpts += Waypoint(wpll, String.format("WPT%d", i + 1), 5, "", null, elev, 0, 0, true)
            }
            // No try here, so errors go to the caller; scanQrFromImage catches them and shows the
            // exception text.
            applyWaypointTask(wpts)
        } else {
            Snackbar.make(rootView, R.string.navCompScanTaskQrUnsupported, 0)
                .show()
        }
    }

    // Scans a picture for QR code
    suspend fun scanQrFromImage(uri: Uri) {
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)

            // try different sizes of the image
            var qrCodeResult: String? = null
            // Tries 700, 1000 and 1300: after 1300 the step gives 1600 and the loop ends, so there
            // are at most three attempts.
            var maxSide = 700.0
            while (maxSide <= 1300.0) {
                qrCodeResult = decodeQrBitmap(bitmap, maxSide)
                Logger.logDebugTagged("qr-scanner", String.format("QR maxSide: %f - %s", maxSide, qrCodeResult))

                if (qrCodeResult != null)
                    break
                maxSide += 300.0
            }

            // handleQrCode runs inside this try, so its errors also end up in the snackbar below.
            if (qrCodeResult != null) {
                handleQrCode(qrCodeResult)
            } else
                Snackbar.make(rootView,
                    R.string.navCompScanTaskQrGalleryFail,
                    0).show()
        } catch (e: Exception) {
            Snackbar.make(rootView,
                e.toString(),
                0).show()
            Logger.logErrorException(e)
        }
    }

    suspend fun decodeQrBitmap(bitmap: Bitmap, maxSide: Double): String? {
        // A 4000×3000 picture with maxSide 700 gives 0.175 and is scaled to 700×525.
        val scaleTo: Double =
            maxSide / max(bitmap.width, bitmap.height)

        // Only downscaling: when scaleTo is 1.0 or more the original bitmap is passed unchanged.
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
        // Rotation 0 treats the picture as upright.
        val image = InputImage.fromBitmap(scaledBitmap, 0)

        // Build options, 256 is the QR code format
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(256).build()

        // Get instance of the scanner and process the image
        val task: Task<List<Barcode>> = BarcodeScanning.getClient(options).process(image)

        // Tasks.await blocks and throws if called on the main thread, so it is moved to the IO
        // dispatcher.
        return try {
            // Process ML kit scanner object
            val barcodes: List<Barcode> = withContext(Dispatchers.IO) { Tasks.await(task) }
            if (barcodes.isNotEmpty()) {
                // Only the first barcode is used, and its rawValue can itself be null.
                barcodes.first().rawValue
            } else
                null
        } catch (e: Exception) {
            // A failed scan returns null, so scanQrFromImage moves on to the next size.
            Logger.logErrorTagged("qr-scanner", String.format("Failed QR scan with maxside/scale: %f/%f: %s", maxSide, scaleTo, e))

            null
        }
    }

    /**
     * Suspends until the cancel listener, the item listener or the Cancel button resumes the
     * continuation; the Int? it passes is the result.
     */
    suspend fun showChoiceDialog(@StringRes title: Int, @ArrayRes choice: Int) = suspendCoroutine<Int?> {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title).setOnCancelListener(CancelContinuationListener(4, it))
        builder.setItems(choice, CallbackClickListener(12, it))
        builder.setNegativeButton(R.string.dlgCancel, CallbackClickListener(13, it)).show()
    }
}
