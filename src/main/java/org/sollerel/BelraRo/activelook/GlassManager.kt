/*
 * Runs one session at a time with a pair of ActiveLook glasses, from Bluetooth scan through
 * connection to a draw loop that runs until cancelled. startGlassManager checks Bluetooth
 * permissions, then launches an IO coroutine that cancels and joins the previous session, waits,
 * reads the stored address and calls runGlassesThread. That path connects, retrying every five
 * seconds, builds a renderer, applies sensor, brightness and shift settings and hands control to
 * the draw cycle. showText, resendGlassLayouts, sendSettings and sensor notifications post markers
 * to sampleBuffer. When a session ends for any reason, it disconnects the glasses and clears
 * bitmap.
 */
package org.sollerel.BelraRo.activelook

import android.graphics.Bitmap
import android.os.Build
import com.activelook.activelooksdk.DiscoveredGlasses
import com.activelook.activelooksdk.Glasses
import com.activelook.activelooksdk.Sdk
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.glasslib.BitmapFontRenderer
import org.sollerel.BelraRo.activelook.glasslib.GlassConfig
import org.sollerel.BelraRo.activelook.glasslib.GlassProcessor
import org.sollerel.BelraRo.activelook.glasslib.RobotoFontRenderer
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger

class GlassManager : CoroutineScope {

    /**
     * The class is its own CoroutineScope through this main-thread scope, so a bare launch inside
     * it runs on the main thread unless it is given another dispatcher.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * The SDK is initialised on the first getSdk call, not when the manager is built, and later
     * calls reuse that instance.
     */
    private val sdkLazy = lazy { Sdk.init(AppConfig.getContext()) }

    /**
     * Holds the latest session job; each new session cancels and joins the job that was stored
     * here before it.
     */
    private var scanJob: Job? = null
    /**
     * Capacity 5 with DROP_OLDEST means trySend never suspends and never fails for lack of room;
     * six quick showText calls leave only the last five markers queued.
     */
    internal val sampleBuffer = Channel<TypeMarker>(5, BufferOverflow.DROP_OLDEST)

    var bitmap: Bitmap? = null
    var brightnessLevel: Int = 0
    var connectTime: Long? = null

    /**
     * Packs the three numbers into one Int, for example "v1.2.3b" gives 65536 + 512 + 3 = 66051;
     * any string that does not match the pattern is logged and gives 0.
     */
    fun parseFirmwareVersion(version: String): Int {
        val m = Regex("^v(\\d+)\\.(\\d+)\\.(\\d+)[a-z]*$").find(version)
        if (m != null) {
            val major = m.groupValues[1].toInt()
            val minor = m.groupValues[2].toInt()
            val patch = m.groupValues[3].toInt()
            // One byte each for minor and patch, major above them
            return major shl 16 or (minor shl 8) or patch
        } else {
            Logger.logErrorTagged("glassManager", "Cannot decode fw version: $version")
            return 0
        }
    }

    /**
     * The address "debug" skips connecting, so glassesOrNull is null and every glasses?. call
     * below is skipped while rendering still runs.
     */
    private suspend fun runGlassesThread(macAddress: String) {
        val glassesOrNull =
            if (macAddress != "debug") tryToConnect(macAddress) else null

        glassesOrNull?.subscribeToFlowControlNotifications { Logger.logDebugTagged("glassManager", "Flow control: $it") }

        try {
            val renderer = GlassRenderer.formats.renderFrame(
                glassesOrNull, screenConfig, AppConfig.glassesRenderFlag.get() as Boolean
            )

            bitmap = renderer.bitmap
            brightnessLevel = (renderer.readBrightnessLevel() as Int).toInt()

            // Each sensor-interface notification queues RELOAD; the trySend result is ignored.
            glassesOrNull?.subscribeToSensorInterfaceNotifications { sampleBuffer.trySend(TypeMarkerAction.RELOAD) }
            updateSensors(renderer, glassesOrNull)
            // runSession suspends for the whole session, so the log after it is reached only if
            // the draw cycle returns.
            runSession(renderer, glassesOrNull, screenConfig)

            // Something is wrong - runSession should run forever!
            Logger.logVerboseTagged("glassManager", "We shouldn't be here!")

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the job that cancelled this session sees it complete as
            // cancelled; other exceptions are logged and end the session normally.
            Logger.logDebugTagged("glassManager", "Glasses thread cancelled")
            throw e
        } catch (e: Exception) {
            Logger.logErrorWithException("glassManager", e)
        } finally {
            Logger.logInfoTagged("glassManager", "Finishing glasses thread")
            // Runs on every exit path, so a cancelled or failed session still disconnects before
            // the next one starts.
            glassesOrNull?.disconnect()

            // Clear bitmap only when we are done
            bitmap = null
        }
    }

    private fun updateSensors(renderer: GlassRenderer, glasses: Glasses?) {
        glasses?.let {
            Logger.logDebugTagged("glassManager", "Updating sensors/brightness")
            // With sensors enabled, gesture and ALS are switched on; otherwise one sensor(false)
            // call turns them off.
            if (AppConfig.glassesSensorsEnabled.get() as Boolean) {
                it.gesture(true)
                it.als(true)
            } else {
                it.sensor(false)
            }

            it.luma((AppConfig.glassesBrightness.get() as Int).toByte())

            // Integer arithmetic truncates toward zero, for example a bias of 50 gives -1300 / 100
            // = -13 and a bias of 3 gives -78 / 100 = 0.
            val pitchBias = -26 * (AppConfig.glassesPitchBias.get() as Int) / 100
            val yawBias = -26 * (AppConfig.glassesYawBias.get() as Int) / 100

            renderer.glasses?.shift(pitchBias.toShort(), yawBias.toShort())
        }
    }

    private fun getStoredGlasses(): WidgetManager {
        // Uses the first stored page, or the default pages when none are stored; an empty
        // collection falls back to a page with no widgets.
        val gwp = if (AppConfig.hasGlassesPages(force = false)) {
            AppConfig.glassesPages.get() as GWPageCollection
        } else {
            AppConfig.defaultGlassesPages()
        }

        val page0 = gwp.pages.getOrNull(0) as GWPageJson? ?: GWPageJson(listOf<GWPageWidgetJson>())
        return WidgetManager.fromJson(page0)
    }

    /**
     * Returns only with connected glasses; a null result or a RuntimeException waits five seconds
     * and tries again. The CancellationException used here is a RuntimeException, so a
     * cancellation caught in this loop still ends it when delay throws for the cancelled job.
     */
    private suspend fun tryToConnect(macAddress: String): Glasses? {
        while (true) {
            try {
                connectGlasses(macAddress)?.let { return it }
            } catch (e: RuntimeException) {
                Logger.log(3, "glassManager", "Exception in tryToConnect", e)
            }

            delay(5000)
        }
    }

    private suspend fun runSession(renderer: GlassRenderer, glasses: Glasses?, config: GlassConfig) {
        val processor = GlassProcessor(renderer, config)
        // The pages sit in a mutable reference, so the draw cycle receives a holder it can
        // reassign rather than a fixed WidgetManager.
        val widgetsRef = Ref.ObjectRef<WidgetManager?>().apply { element = getStoredGlasses() }
        renderer.prepare()

        // coroutineScope does not return until every child the draw cycle launches in it has
        // finished.
        coroutineScope {
            drawCycle(this@GlassManager, widgetsRef, processor, renderer, glasses)
        }
    }

    private suspend fun scanForGlasses(macAddress: String): DiscoveredGlasses {
        Logger.logDebugTagged("glassManager", "Scan before connect...")

        // Suspends until the callback that holds this continuation resumes it; cancelling the wait
        // runs StopBleScan.
        val glasses = suspendCancellableCoroutine<DiscoveredGlasses> { continuation ->
            val sdk = getSdk()
            val callback = GlassConnectCallback(macAddress, this, continuation)
            sdk.startScan(callback)

            continuation.invokeOnCancellation(StopBleScan(this))
        }

        Logger.logDebugTagged("glassManager", "Found $macAddress, will continue.")
        return glasses
    }

    /**
     * Synchronized so that concurrent callers read and replace scanJob one at a time.
     */
    @Synchronized
    fun startGlassManager(time: Long) {
        if (Build.VERSION.SDK_INT >= 31) {
            val requiredPermissions = arrayOf(
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT"
            )
            for (permission in requiredPermissions) {
                // On API 31 and above, both permissions must equal PERMISSION_GRANTED (0); if
                // either is missing, nothing is launched and scanJob is left unchanged.
                if (androidx.core.content.ContextCompat.checkSelfPermission(AppConfig.context(), permission) != 0) {
                    Logger.logErrorTagged(
                        "glassManager",
                        "Not starting glassManager, missing BT permissions"
                    )
                    return
                }
            }
        }

        val prevJob = scanJob
        scanJob = launch(kotlinx.coroutines.Dispatchers.IO) {
            startGlassesCoroutine(prevJob, time)
        }
    }

    private suspend fun connectGlasses(macAddress: String): Glasses? {
        val glasses = scanForGlasses(macAddress)

        // Connecting happens in two suspensions: the scan, then this wait for one of the connect
        // callbacks; cancellation runs GlassCancelHandler on the scanned glasses.
        val connectedGlasses = suspendCancellableCoroutine<Glasses?> { continuation ->
            glasses.connect(
                GlassConnectCallback(this, macAddress, continuation, 1),
                GlassConnectCallback(this, glasses, continuation, 2),
                GlassDisconnectListener(this, glasses)
            )
            continuation.invokeOnCancellation(GlassCancelHandler(this, glasses))
        }

        return connectedGlasses
    }

    fun getSdk(): Sdk {
        return sdkLazy.value
    }


    // What the draw cycle, the service and the settings screens use of the manager
    val job: Job? get() = scanJob
    val batteryLevel: Int get() = brightnessLevel
    /**
     * The JvmName avoids a clash between this getter's JVM name and the getSdk method; the same
     * applies to storedGlasses and getStoredGlasses.
     */
    @get:JvmName("sdkValue")
    val sdk: Sdk get() = getSdk()
    @get:JvmName("storedGlassesValue")
    val storedGlasses: WidgetManager get() = getStoredGlasses()

    /**
     * Restarts the manager, with the argument used as the delay in milliseconds before connecting.
     */
    fun setTimestamp(time: Long) = startGlassManager(time)

    /** Shows the text over the glass page for a while. */
    fun showText(text: String) {
        sampleBuffer.trySend(ShowTextCommand(text))
    }

    /** The stored glass pages changed: draw them again. */
    fun resendGlassLayouts() {
        sampleBuffer.trySend(TypeMarkerAction.RELOAD)
    }

    /** The glass settings changed: apply them in the draw cycle. */
    fun sendSettings() {
        sampleBuffer.trySend(TypeMarkerSettings)
    }

    fun applySettings(renderer: GlassRenderer, glasses: Glasses?) = updateSensors(renderer, glasses)

    /** Gives up looking for the glasses. */
    fun disconnect() {
        // Only stops the SDK scan; scanJob and any connected session are left as they are.
        getSdk().stopScan()
    }

    private suspend fun drawCycle(manager: GlassManager, pages: Ref.ObjectRef<WidgetManager?>, processor: GlassProcessor,
                                  renderer: GlassRenderer, glasses: Glasses?) {
        // Casts the nullable reference to a non-null one without a check before invoking the draw
        // cycle.
        @Suppress("UNCHECKED_CAST")
        DrawCycleCoroutine(manager, pages as Ref.ObjectRef<WidgetManager>, processor, renderer, glasses)()
    }

    /** Ends the previous glasses session, waits the given milliseconds and runs a new one. */
    private suspend fun startGlassesCoroutine(prevJob: Job?, time: Long) {
        prevJob?.cancel()
        // Joining waits for the old session's finally block, so its disconnect completes before
        // this session's delay starts.
        prevJob?.join()
        delay(time)
        val address = AppConfig.glassAddress.get() as String
        // An empty stored address starts no session, and this job then completes.
        if (address.isNotEmpty()) {
            connectTime = null
            runGlassesThread(address)
        }
    }

    companion object {
        /**
         * Reads the text-font list from screenConfig each time it is accessed.
         */
        val fontFamily: List<Byte> get() = screenConfig.textFonts

        // 10 .. 11: bitmap fonts
        // 12 .. 19: RobotoFontRenderer in growing sizes
        // 20 .. 22: activelook_symbol font
        val firstFontIds = listOf<Byte>(10, 11)
        val secondFontIds = listOf<Byte>(12, 13, 14)
        val symbolFontIds = listOf<Byte>(20, 21, 22)
        val brightnessThresholds = listOf(250, 500, 750)

        /**
         * Only ids 10 to 13 have entries; looking up any other id returns null.
         */
        val commandSizes = mapOf(
            10.toByte() to 20.toByte(),
            11.toByte() to 20.toByte(),
            12.toByte() to 21.toByte(),
            13.toByte() to 22.toByte()
        )

        /**
         * Font ids 10 to 22 map to renderers, and the final list holds ids 10 to 19 only, so the
         * symbol fonts 20 to 22 are left out of it.
         */
        @JvmField val screenConfig = GlassConfig(

            R.drawable.belraro_logo_big, mapOf(
                10.toByte() to BitmapFontRenderer(R.drawable.font_ceefax, 9),
                11.toByte() to BitmapFontRenderer(R.drawable.unifont_8x16, 14),
                12.toByte() to RobotoFontRenderer(24),
                13.toByte() to RobotoFontRenderer(28),
                14.toByte() to RobotoFontRenderer(32),
                15.toByte() to RobotoFontRenderer(38),
                16.toByte() to RobotoFontRenderer(45),
                17.toByte() to RobotoFontRenderer(54),
                18.toByte() to RobotoFontRenderer(64),
                19.toByte() to RobotoFontRenderer(74),
                20.toByte() to RobotoFontRenderer('A', 'F', R.font.activelook_symbol, 16),
                21.toByte() to RobotoFontRenderer('A', 'F', R.font.activelook_symbol, 20),
                22.toByte() to RobotoFontRenderer('A', 'F', R.font.activelook_symbol, 24)
            ),
            (10..19).map { it.toByte() }
        )
    }
}
