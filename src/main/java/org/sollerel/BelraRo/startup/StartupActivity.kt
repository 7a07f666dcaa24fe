/*
 * Runs the splash screen. It fills a grid with dated, optionally weight-shuffled adverts, then
 * steps the user through permission, storage, battery, GPS, changelog, donation and live-track
 * prompts before opening either the first-run wizard or the main screen. Each dialog is turned
 * into a suspension point: the code suspends on a continuation or on a conflated channel, and the
 * button, cancel, permission-result and activity-result callbacks hand on what they receive.
 * onCreate builds the splash, and updateLayoutMetrics must run before loadAdverts. onResume starts
 * the startup job once, and onDestroy cancels it.
 */
package org.sollerel.BelraRo.startup

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.GregorianCalendar

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import org.sollerel.BelraRo.AltSource
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.ChangeLog
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.SensorType
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.activelook.ClickActionListener
import org.sollerel.BelraRo.activelook.DialogClickHandler
import org.sollerel.BelraRo.bootstrap.BootstrapLoader
import org.sollerel.BelraRo.bootstrap.UnsufficientPermissionsException
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.CallbackClickListener
import org.sollerel.BelraRo.config.CancelListener
import org.sollerel.BelraRo.config.GenericDialogClickListener
import org.sollerel.BelraRo.config.OnDismissCleanupListener
import org.sollerel.BelraRo.config.ScreenOrientation
import org.sollerel.BelraRo.navig.CancelContinuationListener
import org.sollerel.BelraRo.rest.apis.AdvertApi
import org.sollerel.BelraRo.rest.apis.AdvertFileLoader
import org.sollerel.BelraRo.ui.FirstRunWizzard
import org.sollerel.BelraRo.ui.MainActivity
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.util.PlacesPaymentsDb

/**
 * Acts as its own CoroutineScope, so the bare launch calls in the callbacks run in the scope
 * created here and not in GlobalScope.
 */
class StartupActivity : BaseActivity(), CoroutineScope {
    /**
     * Holds the startup sequence started in onResume. Being non-null stops later resumes from
     * starting a second sequence, and onDestroy cancels it.
     */
    var startJob: Job? = null
    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so coroutines started from this
     * activity run on the UI thread, and a failing child does not cancel its siblings.
     */
    val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Every signal channel here is conflated. A send never suspends, and several sends made before
     * a receive reach the waiting coroutine as one value.
     */
    val permissionChannel = Channel<Unit>(Channel.CONFLATED)
    /**
     * Request code that onActivityResult matches in order to signal a coroutine waiting on the
     * donation flow.
     */
    val adsRequestCode = 20
    val donateChannel = Channel<Unit>(Channel.CONFLATED)

    /**
     * Request code that onActivityResult matches in order to signal a coroutine waiting on the
     * battery-settings flow.
     */
    @JvmField
    val notificationRequestCode = 21
    val batteryChannel = Channel<Unit>(Channel.CONFLATED)
    /**
     * Set only by updateLayoutMetrics. It is still 0 until that runs, and with 0 rows loadAdverts
     * would build no rows at all.
     */
    var rowCount = 0
    var cellsPerRow = 0
    var padding = 0
    /**
     * checkAndRequestPermissions waits here for the grant outcome: true when the request counts as
     * granted.
     */
    val resultChannel = Channel<Boolean>(Channel.CONFLATED)

    /**
     * Waits at most 2000 ms for startupSettle and ignores the timeout. It then runs every startup
     * check in order, opens the next screen and finishes the splash so that Back does not return
     * to it.
     */
    suspend fun launchNextScreen(activity: StartupActivity) {
        try {
            withTimeout(2000L) {
                activity.startupSettle()
            }
        } catch (t: TimeoutCancellationException) {
        }
        activity.runStartupChecks()
        // Either flag sends the user to the wizard. Both are cleared first, so the wizard is shown
        // once per request.
        if (AppConfig.introShown.value || AppConfig.wizardPending.value) {
            AppConfig.wizardPending.value = false
            AppConfig.introShown.value = false
            Intent(activity, FirstRunWizzard::class.java).apply {
                addFlags(0x1000000)
            }.also { activity.startActivity(it) }
        } else {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
        activity.finish()
    }

    /**
     * Needs rowCount, cellsPerRow and padding from updateLayoutMetrics. It builds rowCount
     * horizontal rows of cellsPerRow equal-width cells, placing adverts in shuffled order and
     * leaving blank white cells once the adverts run out.
     */
    fun loadAdverts() {
        val adsContainer = findViewById<LinearLayout>(R.id.ads)
        // Adverts with a weight are drawn with probability proportional to that weight.
        var adverts: MutableList<AdvertApi.Advert> = AdvertFileLoader.loadAdverts(AppConfig.advertFile(this))

        // Only shuffle adverts in weighted order if one or more has a weight value.
        // Otherwise, just random shuffle
        var totalWeight = adverts.sumOf { it.weight }
        if (totalWeight == 0.0) {
            adverts.shuffle()
        } else {
            // Shuffle adverts to get random weighted result
            val availableAdverts: MutableList<AdvertApi.Advert> = adverts
            // availableAdverts is the same list object as adverts, so each removal below empties
            // the loaded list. The order that is built up goes into result.
            val result: MutableList<AdvertApi.Advert> =
                ArrayList<AdvertApi.Advert>(adverts.size)
            while (!availableAdverts.isEmpty()) {
                // Picks a point in [0, totalWeight) and takes the first advert whose running
                // weight sum passes it. With weights 1 and 3, total 4, and a random 2.5, the sums
                // are 1 and then 4, so the second advert is chosen.
                val nextRnd: Double = Math.random() * totalWeight
                var sofar = 0.0
                var nextAdv: AdvertApi.Advert? = null
                for (candidate in availableAdverts) {
                    sofar += candidate.weight
                    if (sofar > nextRnd) {
                        nextAdv = candidate
                        break
                    }
                }
                // The fallback to the first advert covers no running sum passing the random point.
                // For example, if every advert left has weight 0, totalWeight is 0, the random
                // point is 0, and no sum is greater than 0.
                if (nextAdv == null) {
                    nextAdv = availableAdverts[0]
                }
                availableAdverts.remove(nextAdv)
                // Lowering the total keeps later draws in proportion to the adverts still left.
                totalWeight -= nextAdv.weight
                result.add(nextAdv)
            }
            adverts = result
        }

        // This one iterator is shared by every row, so each advert is offered at most once across
        // the whole grid.
        val adIter = adverts.iterator()
        // Taken once, so every advert is checked against the same instant.
        val today = GregorianCalendar()
        var totalAds = 0

        for (i in 0 until rowCount) {
            // We load ads left to right
            val lLayout = LinearLayout(this)
            // These layout params are replaced by the ones passed to addView below; with either
            // set, each row gets weight 1 so the rows share the height equally.
            lLayout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1.0f
            )
            adsContainer.addView(lLayout, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1.0f))
            // Counts only cells that were actually added. A cell whose image fails to decode does
            // not count, and the next advert is tried in its place.
            var added = 0
            var hasAdvert = false

            // Search first position from left
            var adv: AdvertApi.Advert?
            while (added < cellsPerRow) {
                // Returns null once the shared iterator is used up. The null then makes an empty
                // padded cell, so the row is still filled to cellsPerRow.
                adv = nextAdvert(adIter, today)

                // An advert counts here even if its image later fails to decode, so a row or grid
                // whose every advert failed to decode still counts as having adverts.
                if (adv != null) {
                    ++totalAds
                    hasAdvert = true
                }

                if (addAdCell(lLayout, adv)) {
                    ++added
                }
            }

            // INVISIBLE rather than GONE keeps the row's share of the height, so the grid keeps
            // its shape.
            if (!hasAdvert) {
                // No advert in this row
                lLayout.visibility = View.INVISIBLE
            }
        }

        // With no live adverts at all, the whole advert area is collapsed.
        if (totalAds == 0) {
            adsContainer.visibility = View.GONE
        }
    }

    /**
     * Moves the iterator forward to the next advert that is live today and returns it. Adverts it
     * skips are used up.
     */
    private fun nextAdvert(adIter: Iterator<AdvertApi.Advert>, today: GregorianCalendar): AdvertApi.Advert? {
        while (adIter.hasNext()) {
            val adv = adIter.next()
            // The advert start is exclusive: today must be strictly after it.
            if (!today.after(adv.start)) {
                continue
            }
            // An advert with no end date never expires. With an end date, today must be strictly
            // before it.
            if (adv.end != null && !today.before(adv.end)) {
                continue
            }
            // Only the "normal" category is shown on the splash grid.
            if (adv.category != "normal") {
                continue
            }
            return adv
        }
        return null
    }

    /**
     * Returns true when a cell was added. A null advert gives a blank padded white cell. Failure
     * to decode, or any exception, is logged and returns false, which tells loadAdverts to try the
     * next advert in that slot.
     */
    private fun addAdCell(lLayout: LinearLayout, adv: AdvertApi.Advert?): Boolean {
        try {
            val imgView = ImageView(this)
            imgView.setBackgroundColor(Color.WHITE)
            imgView.setPadding(padding, padding, padding, padding)
            if (adv != null) {
                val b = BitmapFactory.decodeByteArray(adv.image, 0, adv.image.size)
                if (b == null) {
                    Logger.logErrorTagged("Splash", "Could not decode file " + adv.id)
                    return false
                } else {
                    imgView.setImageBitmap(b)
                    imgView.contentDescription = adv.altText
                    imgView.adjustViewBounds = true
                }
            }
            // Zero width with weight 1 splits the row equally between its cells. For example, five
            // cells each get one fifth.
            lLayout.addView(imgView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f))
            return true
        } catch (e: Exception) {
            Logger.logErrorWithException("Splash", e)
            return false
        }
    }

    public override fun onDestroy() {
        startJob?.cancel(null)
        super.onDestroy()
    }

    /**
     * Returns true at once when every permission is already granted, with no prompt. Otherwise it
     * asks the system and suspends until a value arrives on resultChannel.
     */
    suspend fun checkAndRequestPermissions(perms: Array<String>): Boolean {
        // 0 is PackageManager.PERMISSION_GRANTED, so any other status means the permission is not
        // held.
        if (perms.any { ContextCompat.checkSelfPermission(this, it) != 0 }) {
            Logger.logInfoTagged("checkAndReqPerms", "Requesting permissions for Android API > 23")
            ActivityCompat.requestPermissions(this, perms, 0)
            return resultChannel.receive()
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        perms: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults)
        // -1 is PackageManager.PERMISSION_DENIED. An empty result, as when the request is
        // interrupted, is also treated as denied, so the value passed on is true only if every
        // permission was granted.
        val isAnyDenied = grantResults.isEmpty() || grantResults.contains(-1)
        // Handed on through a coroutine, so the callback itself never suspends.
        launch {
            sendPermissionResult(!isAnyDenied)
        }
    }

    /**
     * Loads the bootstrap at most twice. A first failure for lack of permissions prompts for the
     * phone-state permission, and the load is retried only if that is granted. Other exceptions
     * are logged and swallowed, so startup goes on.
     */
    suspend fun checkBootstrapPermissions() {
        try {
            try {
                BootstrapLoader.load(this)
                return
            } catch (e: UnsufficientPermissionsException) {
            }
            val testPerms = arrayOf("android.permission.READ_PHONE_STATE")
            if (checkAndRequestPermissions(testPerms)) {
                BootstrapLoader.load(this)
            }
        } catch (e2: Exception) {
            Logger.logErrorWithException("Exception from bootstrap", e2)
        }
    }

    /**
     * Each dialog suspends the caller until its continuation is resumed. The continuation is
     * passed only to that dialog's cancel and OK listeners. Exceptions are logged, not rethrown.
     */
    suspend fun ensureStorageAccess() {
        try {
            // Check if we have write access
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                // Raised when external storage is not mounted, which covers both a missing and a
                // read-only medium.
                suspendCoroutine<Unit> { cont ->
                    val builder = AlertDialog.Builder(this)
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                    builder.setTitle(R.string.mainNoSDCardDialogTitle)
                    builder.setMessage(R.string.mainNoSDCardDialogMessage)
                    builder.setOnCancelListener(CancelContinuationListener(7, cont))
                    builder.setPositiveButton(R.string.dlgOk, CallbackClickListener(15, cont))
                    builder.show()
                }
            }
            // The write-storage check applies only up to Android 9 (API 28).
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    suspendCoroutine<Unit> { cont ->
                        val builder = AlertDialog.Builder(this)
                        builder.setIcon(android.R.drawable.ic_dialog_alert)
                        builder.setTitle(R.string.mainWritePermissionTitle)
                        builder.setMessage(R.string.mainWritePermissionMessage)
                        builder.setOnCancelListener(CancelContinuationListener(8, cont))
                        builder.setPositiveButton(R.string.dlgOk, CallbackClickListener(16, cont))
                        builder.show()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logErrorException(e)
        }
    }

    /**
     * Runs each prompt in turn, each suspending until its dialog is dealt with. The order is: the
     * permission explanation and request, storage, battery optimisation, notification-policy flag,
     * bootstrap, config preparation, changelog and donation on upgrade, GPS, then the live-track
     * prompt.
     */
    suspend fun runStartupChecks() {
        val requiredPermissions = arrayListOf(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
        )
        // Storage write permission is requested only on API 28 and below, location on every
        // version, activity recognition from Android 10.
        if (Build.VERSION.SDK_INT <= 28) requiredPermissions += "android.permission.WRITE_EXTERNAL_STORAGE"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) requiredPermissions += "android.permission.ACTIVITY_RECOGNITION"
        // Bluetooth scan and connect permissions are added from Android 12, and only when a
        // Bluetooth sensor is enabled or a device address is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            (AppConfig.enabledSensors.value.contains(SensorType.SENSOR_BT) || AppConfig.bluetoothAddress.value.isNotEmpty())) {
            requiredPermissions += "android.permission.BLUETOOTH_SCAN"
            requiredPermissions += "android.permission.BLUETOOTH_CONNECT"
        }
        val requiredPermissionsArray = requiredPermissions.toTypedArray()
        if (requiredPermissionsArray.any { ContextCompat.checkSelfPermission(this, it) != 0 }) {
            val message: String = getString(R.string.startupRights)
            // The explanation dialog must be dismissed before the system permission request
            // appears. Its dismiss listener holds the continuation.
            suspendCoroutine<Unit> { cont ->
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.startupRightsTitle)
                builder.setMessage(message)
                builder.setPositiveButton(R.string.dlgOk, null)
                builder.setOnDismissListener(StartupDismissListener(cont))
                builder.create().show()
            }
            // The grant result is not checked here, so startup continues whether or not the user
            // granted the permissions.
            checkAndRequestPermissions(requestedPermissionsCopy(requiredPermissions))
        }
        ensureStorageAccess()

        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // Prompts only when the app is subject to battery optimisation, and only on API 23 or
        // later, where the exemption exists.
        if (Build.VERSION.SDK_INT >= 23 && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
            AlertDialog.Builder(this).apply {
                setIcon(android.R.drawable.ic_dialog_alert)
                setTitle(R.string.mainBatteryOptimisationActiveTitle)
                setMessage(R.string.mainBatteryOptimisationActiveMessage)
                setNegativeButton(R.string.dlgCancel, StartupDialogClickListener(this@StartupActivity, 1))
                setOnCancelListener(StartupCancelListener(this@StartupActivity, 1))
                setPositiveButton(R.string.mainDialogHelp, StartupDialogClickListener(this@StartupActivity, 2))
                setNeutralButton(R.string.mainDialogOpenSettings, StartupDialogClickListener(this@StartupActivity, 3))
                show()
            }
            // Blocks the startup sequence until a value arrives on batteryChannel.
            // onActivityResult with notificationRequestCode launches sendBatterySignal.
            batteryChannel.receive()
        }

        if (Build.VERSION.SDK_INT < 23) Unit else {
            val notificationManager: NotificationManager = getSystemService("notification") as NotificationManager
            val requested = AppConfig.notificationPolicyRequested.value
            // A stored request for notification-policy access is cleared if the user never granted
            // it, so the flag stays set only while access is actually held.
            if (requested && !notificationManager.isNotificationPolicyAccessGranted) {
                AppConfig.notificationPolicyRequested.value = false
            }
        }
        checkBootstrapPermissions()
        // Runs after the bootstrap load and before previousVersion is read below.
        AppConfig.prepare(this)
        val previousVersion = AppConfig.previousVersion
        // A non-null previousVersion marks the first start after an upgrade.
        if (previousVersion == null) {
            GlobalScope.launch {
                disableFlagCoroutine()
            }
        } else {
            Logger.logInfo("NEW VERSION DETECTED.")
            GlobalScope.launch {
                enableFlagCoroutine()
            }
            // Sets bit 1 of changeFlags and leaves any other bits as they are.
            AppConfig.changeFlags.value = AppConfig.changeFlags.value or 1
            // Resetting the last update time to -1 makes the periodic check that follows treat the
            // data as out of date.
            PlacesPaymentsDb.lastUpdate = -1L
            PlacesPaymentsDb.checkPeriodicUpdate()
            showChangesSince(previousVersion)
        }
        // Cleared so that a later run of this method does not treat the same upgrade as new.
        AppConfig.previousVersion = null
        // The GPS check runs only when the sensor is the altitude source and the user has not
        // dismissed the GPS warning before.
        val checkNeeded = AppConfig.altSource.value == AltSource.SENSOR && !AppConfig.gpsDialogDismissed.value
        if (checkNeeded) {
            // Check that GPS exists and is enabled
            val locManager = getSystemService(LOCATION_SERVICE) as LocationManager
            val locProviders = locManager.allProviders
            // A device with a GPS provider that is switched off gets an option to open settings. A
            // device with no GPS provider gets only an information dialog.
            if (locProviders.contains(LocationManager.GPS_PROVIDER)) {
                val gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (!gpsEnabled) {
                    suspendCoroutine<Unit> { cont ->
                        val gpsbuilder = AlertDialog.Builder(this)
                        gpsbuilder.setCancelable(true)
                        gpsbuilder.setTitle(R.string.mainGpsOffDialogTitle)
                        gpsbuilder.setOnCancelListener(CancelContinuationListener(6, cont))
                        gpsbuilder.setMessage(R.string.mainGpsOffDialogMessage)
                        gpsbuilder.setPositiveButton(R.string.mainGpsOffDialogOpenSettings, GenericDialogClickListener(this, cont, 4))
                        gpsbuilder.show()
                    }
                }
            } else {
                suspendCoroutine<Unit> { cont ->
                    val gpsbuilder = AlertDialog.Builder(this)
                    gpsbuilder.setCancelable(true)
                    gpsbuilder.setTitle(R.string.mainGpsOffDialogTitle)
                    gpsbuilder.setOnCancelListener(CancelContinuationListener(5, cont))
                    gpsbuilder.setMessage(R.string.mainGpsNonexistent)
                    gpsbuilder.setPositiveButton(R.string.dlgOk, CallbackClickListener(14, cont))
                    gpsbuilder.show()
                }
            }
        }
        if (AppConfig.showLivetrackPrompt.value) {
            // Local lock that this method waits on. Only the cancel listener, the neutral button
            // handler and the countdown coroutine are given it.
            val livetrackLock = Channel<Unit>(Channel.CONFLATED)
            // Marked not done before the prompt is shown.
            AppConfig.livetrackPromptDone.value = false
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setCancelable(true)
            dialogBuilder.setView(R.layout.livetrack_startup_disable)
            dialogBuilder.setTitle(R.string.startupLivetrackTitle)
            dialogBuilder.setOnCancelListener(CancelListener(3, livetrackLock))
            dialogBuilder.setNeutralButton(R.string.startupLivetrackDisable2, DialogClickHandler(11, livetrackLock))
            val dialogBuilder2 = dialogBuilder.create()
            dialogBuilder2.show()
            // The button lives in the custom view, so it can be found only after show() has
            // inflated the dialog.
            val kape = dialogBuilder2.findViewById<View>(R.id.liveKeepEnabled)!! as Button
            // Keep-enabled only dismisses the dialog. Whether the lock is then signalled depends
            // on the listeners and the countdown given the lock.
            kape.setOnClickListener { dialogBuilder2.dismiss() }
            // The countdown runs on the main thread beside the wait below, so it can update the
            // button while the sequence is suspended.
            GlobalScope.launch(Dispatchers.Main) {
                keepEnabledCountdown(dialogBuilder2, kape, livetrackLock, this@StartupActivity)
            }
            livetrackLock.receive()
        }
    }

    private fun requestedPermissionsCopy(requiredPermissions: ArrayList<String>): Array<String> =
        requiredPermissions.toTypedArray()

    /**
     * Builds a changelog of every entry newer than previousVersion and shows it for up to 3
     * minutes. It then shows the donation dialog. Nothing is shown when no newer entries exist.
     */
    suspend fun showChangesSince(previousVersion: Int) {
        val changes = StringBuilder()
        for (change in ChangeLog.entries(this)) {
            // Entries are read newest first and the loop stops at the first one not newer. With
            // previousVersion 40 and entries 42, 41, 40, only 42 and 41 are listed.
            if (change.version <= previousVersion) break
            changes.append(change.title).append("\n\n")
            for (item in change.items) changes.append("* ").append(item).append('\n')
            changes.append('\n')
        }
        // An upgrade with no newer changelog entries skips both the changelog and the donation
        // dialog.
        if (changes.isEmpty()) return
        val changelogLock = Channel<Unit>(Channel.CONFLATED)
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.upgradeDlgTitle)
        dialogBuilder.setMessage("Changes:\n\n$changes")
        dialogBuilder.setPositiveButton(R.string.dlgOk, null)
        dialogBuilder.setOnDismissListener(OnDismissCleanupListener(
            2,
            changelogLock
        ))
        val changelogDialog = dialogBuilder.create()
        changelogDialog.show()

        try {
            // 180000 ms is 3 minutes. If the user has not closed the changelog by then, it is
            // dismissed and startup continues.
            withTimeout(180000L) {
                changelogFinishedAwait(changelogLock)
            }
        } catch (e: TimeoutCancellationException) {
            changelogDialog.dismiss()
        }
        // Passed to the donate button's listener. It is checked only after the 30-second timeout
        // below, to choose between waiting for donateChannel and closing the dialog.
        val donateStarted = Ref.BooleanRef()
        val builder = AlertDialog.Builder(this).apply {
            setTitle(R.string.donateTitle)
            setMessage(R.string.donateIntro)
            setNegativeButton(R.string.dlgClose, StartupDialogClickListener(this@StartupActivity, 0))
            setOnCancelListener(StartupCancelListener(this@StartupActivity, 0))
            setNeutralButton(R.string.prefDonate, ClickActionListener(donateStarted, 13, this@StartupActivity))
        }.create().apply { show() }

        // If the donation dialog is dealt with within 30 seconds, the method returns here.
        try {
            withTimeout(30000L) {
                startupActivityAwait(this@StartupActivity)
            }
            return
        } catch (t: TimeoutCancellationException) {
        }
        // After the timeout, a donation flow that has already started is waited for without limit
        // on donateChannel. Otherwise the dialog is closed and startup continues.
        if (donateStarted.element) {
            donateChannel.receive()
        } else {
            builder.dismiss()
        }
    }

    /**
     * Sets the advert grid size and cell padding. It must run before loadAdverts.
     */
    fun updateLayoutMetrics() {
        val orientation = AppConfig.screenOrientation.value
        // && binds tighter than ||. The screen counts as landscape if the configured orientation
        // is landscape or reverse landscape, or if it is not locked to either portrait and the
        // device is currently in landscape.
        val landscape =
            orientation == ScreenOrientation.LANDSCAPE
                    || orientation == ScreenOrientation.REVERSE_LANDSCAPE
                    || orientation != ScreenOrientation.PORTRAIT
                    && orientation != ScreenOrientation.REVERSE_PORTRAIT
                    && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Landscape gives 2 rows of 5 cells (10 slots), portrait 3 rows of 3 (9 slots).
        rowCount =
            (if (landscape) 2
            else 3)
        cellsPerRow =
            if (landscape) 5
            else 3
        // 2 dp of padding rounded to whole pixels. At density 2.75 this is 5.5, rounded to 6 px.
        padding = Math.round(AppConfig.displayMetrics().density * 2)
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handed to the waiting coroutines through signals launched on this scope, so
        // the callback returns at once.
        if (requestCode == adsRequestCode) {
            launch {
                sendDonateSignalFirst()
            }
        } else if (requestCode == notificationRequestCode) {
            launch {
                sendBatterySignal()
            }
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        try {
            super.onCreate(bundle)
            // When tracking is already running, the splash and its checks are skipped and the main
            // screen opens directly.
            if (TrackService.instance?.isActive ?: false) {
                val intent = Intent(this, MainActivity::class.java)
                finish()
                startActivity(intent)
            } else {
                // The theme is set before setContentView so that it applies to the inflated splash
                // layout.
                if (AppConfig.useLandscapeSplash()) {
                    setTheme(R.style.SplashThemeLandscape)
                }
                AppConfig.initialize(this)
                setContentView(R.layout.splash)
                updateLayoutMetrics()
                // A tap on the splash launches sendResultSignal.
                findViewById<View>(R.id.splash).setOnClickListener { launch { sendResultSignal() } }
                // Runs after updateLayoutMetrics, which sizes the grid it fills.
                loadAdverts()
                val proLabel = findViewById<View>(R.id.pro_label)
                // The pro label and its end date are shown only while pro is active. INVISIBLE
                // keeps its space in the layout.
                if (AppConfig.isProActive(false)) {
                    proLabel.visibility = View.VISIBLE
                    val proLabelUntil = findViewById<TextView>(R.id.pro_label_until)
                    proLabelUntil.text = AppConfig.proLabelUntil()
                } else
                    proLabel.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            Logger.logErrorWithException("Splash", e)
        }
    }

    /**
     * super is not called, so Back does not close the splash. It only launches
     * sendDonateSignalThird.
     */
    override fun onBackPressed() {
        launch {
            sendDonateSignalThird()
        }
    }

    public override fun onResume() {
        super.onResume()
        // onResume runs again after every dialog or other activity, so the guard makes sure only
        // one startup sequence is ever started.
        if (startJob == null) {
            startJob = launch(Dispatchers.Main) {
                startupActivityCheckStep()
            }
        }
    }

    companion object {
        const val ZERO = 0
    }
}
