/*
 * An editor for a variometer sound profile. It shows one vertical seekbar for each climb rate in
 * SEEKBAR_VALUES, and the radio group picks whether the bars edit frequency, cycle length or duty.
 * Each bar move rebuilds the whole profile and gives the player a new ToneSource. A coroutine on
 * the main scope polls the test slider every 100 ms and pushes its value through an
 * AveragingWindow into the player's lastValue and lastAverage. Profiles can be reset, loaded from
 * bundled assets or imported from files, and are written back to AppConfig on back press. While
 * this screen is resumed it mutes the tracking service's vario sound and takes its place.
 */
package org.sollerel.BelraRo.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Space
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.absoluteValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.info.AveragingWindow
import org.sollerel.BelraRo.info.ToneSource
import org.sollerel.BelraRo.info.VarioAudioPlayer
import org.sollerel.BelraRo.info.VarioProfileConfig
import org.sollerel.BelraRo.info.VarioProfileConfigPoint
import org.sollerel.BelraRo.live.VerticalLabeledSeekbarBinding
import org.sollerel.BelraRo.navig.DialogButtonListener
import org.sollerel.BelraRo.navig.FileSelectListener
import org.sollerel.BelraRo.ui.VerticalLabeledSeekbar
import org.sollerel.BelraRo.util.FilePickerListener

class SoundCustomizationActivity : BaseActivity(), PopupMenu.OnMenuItemClickListener, CoroutineScope by MainScope() {

    lateinit var scbind: SoundCustomizationBinding
    /**
     * Tracks whether the local player was started by the play button. refreshUi and onPause read
     * it to keep the player state in step when the player is replaced or paused.
     */
    private var soundRunning: Boolean = false

    private var lastUpdate: Long = 0

    /**
     * Assigned in refreshUi during onCreate. Every reader (the seekbar listener, the update loop,
     * updateValueText) must run after that first assignment.
     */
    lateinit var varioSound: VarioAudioPlayer

    /**
     * Replaced as a whole on each edit or load, never changed in place. Other code reads it only
     * through interpolate.
     */
    var profile: VarioProfileConfig = AppConfig.customSoundProfile.value

    private val seekbars by lazy {
        // Seekbar i edits the point at climb rate SEEKBAR_VALUES[i], so the bar order follows the
        // list order.
        SEEKBAR_VALUES.mapIndexed { i, s ->
            VerticalLabeledSeekbar(this).apply {
                // Resamples the current profile at every seekbar rate and replaces one field of
                // point i with the bar's value. After any edit the profile therefore holds exactly
                // one point per entry of SEEKBAR_VALUES. For example, dragging bar 9 (rate 1.0) to
                // 700 with frequency selected keeps every other point as interpolated and sets
                // that point's freq to 700.
                onValueChangeListener = { value ->
                    profile = VarioProfileConfig(SEEKBAR_VALUES.mapIndexed { j, v ->
                        val point = profile.interpolate(v)
                        // Points of other bars are kept as interpolated from the current profile.
                        if (j != i) point
                        else when (scbind.paramGroup.checkedRadioButtonId) {
                            // The radio choice decides which field the bar writes; the else branch
                            // covers duty and any other id.
                            R.id.radioFreq -> VarioProfileConfigPoint(point.lift, value.toInt(), point.cycleMs, point.duty)
                            R.id.radioCycle -> VarioProfileConfigPoint(point.lift, point.freq, value.toInt(), point.duty)
                            else -> VarioProfileConfigPoint(point.lift, point.freq, point.cycleMs, value.toInt())
                        }
                    })
                    varioSound.generator = ToneSource(varioSound, profile)
                }
            }
        }.toTypedArray()
    }

    val soundSettings by lazy { SoundSeekBarBindingLambda(this)() }

    private val speedInterpolator = AveragingWindow(100, 600)

    /**
     * Runs until the scope is cancelled in onDestroy. In mode 2 it re-adds the slider value every
     * 100 ms, so the averaging window keeps getting samples while the slider is held still. In
     * mode 1 it adds nothing.
     */
    private suspend fun runUpdateLoop() {
        while (true) {
            if (soundMode == 2)
                applyVarioValue(soundSettings.value)
            delay(100)
        }
    }

    /**
     * Each call records one timestamped sample, then reads two averages over different look-back
     * spans. That way the player sees both a short-term value and a longer average of the same
     * input.
     */
    private fun applyVarioValue(speed: Double) {
        val now = SystemClock.elapsedRealtime()
        speedInterpolator.add(now, speed)
        // The window settings are seconds, converted to milliseconds here: a value of 1.5 gives
        // averageAgo(1500).
        varioSound.lastValue = speedInterpolator.averageAgo((AppConfig.varioSoundValueWindow.value * 1000).toLong()).toFloat()
        varioSound.lastAverage = speedInterpolator.averageAgo((AppConfig.varioSoundAverageWindow.value * 1000).toLong()).toFloat()
        updateValueText()
    }

    // 1 = seekbar disabled, 2 = vario value taken from the seekbar
    @JvmField var soundMode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the orientation before inflation so the layout is built for landscape.
        AppConfig.setOrientation(this, OrientationSetting.FORCE_LANDSCAPE)
        scbind = SoundCustomizationBinding.inflate(layoutInflater)
        // inflated once and discarded
        VerticalLabeledSeekbarBinding.bind(layoutInflater.inflate(R.layout.vertical_labeled_seekbar, null, false))
        setContentView(scbind.root)
        scbind.verticalSpeedUnit.text = AppConfig.verticalSpeedUnits.value[0].label

        // Must be registered before radioFreq is checked on the next line, so that checking it
        // fills the seekbar ranges and values.
        scbind.paramGroup.setOnCheckedChangeListener { _, checkedId ->
            updateSeekbarLabels(checkedId)
        }
        // This first label update runs before varioSound exists. It works only because
        // updateSeekbarLabels detaches each bar's listener while setting its value.
        scbind.radioFreq.isChecked = true

        // Toggles between modes 2 and 1; setSoundMode may refuse mode 1 and keep the current mode.
        scbind.sensorManualButton.setOnClickListener { setSoundMode(if (soundMode == 2) 1 else 2) }
        scbind.playButton.setOnClickListener {
            // The flag flips after the call, so each press alternates between start and stop.
            if (soundRunning) varioSound.stop() else varioSound.start()
            soundRunning = !soundRunning
        }

        // Each Space takes weight 1 of the free width and each seekbar wraps its content. The 16
        // bars are therefore separated by 15 equal gaps.
        val seekbarsParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        val seekBarParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)

        // Clears the layout's own children so only the generated bars and spaces remain.
        scbind.verticalSeekbars.removeAllViews()
        seekbars.forEachIndexed { i, sb ->
            if (i != 0) scbind.verticalSeekbars.addView(Space(this), seekbarsParams)
            scbind.verticalSeekbars.addView(sb, seekBarParams)
        }

        if (AppConfig.isDebug()) {
            scbind.debugText.visibility = View.VISIBLE
        }

        // Creates varioSound and sets the enabled state before the update loop starts reading
        // them.
        refreshUi()

        launch {
            runUpdateLoop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the update loop and any profile import still reading on the IO dispatcher.
        coroutineContext.cancel()
    }

    fun setSoundMode(mode: Int) {
        // Switching to mode 1 is refused, with a notice, unless acoustic vario is enabled in
        // flight or on the ground. In that case soundMode is left unchanged.
        if (mode == 1 && !AppConfig.acousticVarioEnabled.value && !AppConfig.acousticVarioEnabledOnGround.value) {
            Snackbar.make(scbind.root, R.string.prefSensorsAcousticVarioNotice, Snackbar.LENGTH_SHORT)
                .show()
            return
        }
        soundMode = mode

        when (mode) {
            1 -> {
                scbind.sensorManualButton.setImageResource(R.drawable.sensors_customsound)
                // The listener is removed before the value is reset to 0.0, and the slider is
                // disabled, so no slider input reaches the player in this mode.
                soundSettings.valueListener = null
                soundSettings.seekBar.isEnabled = false
                soundSettings.value = 0.0
            }

            2 -> {
                scbind.sensorManualButton.setImageResource(R.drawable.manual_swipe)
                // The listener is attached before the value is set to 1.0, so slider drags feed
                // the player immediately as well as through the 100 ms loop.
                soundSettings.valueListener = modeListener
                soundSettings.seekBar.isEnabled = true
                soundSettings.value = 1.0
            }
        }
    }

    /**
     * Feeds every slider change straight into the averaging window; the end of a drag needs no
     * extra handling.
     */
    private val modeListener = object : IRangeListener {
        override fun onNewValue(value: Double) {
            applyVarioValue(value)
        }

        override fun onDraggingEnd(value: Double) {}
    }

    override fun onResume() {
        super.onResume()

        // Silences the service's own vario sound and registers this screen as its sound activity
        // while the editor is in front.
        TrackService.info?.fixFilter?.varioSound?.stop()
        TrackService.info?.fixFilter?.soundActivity = this
        // Each resume returns to slider mode with the test value at 1.0.
        setSoundMode(2)
    }

    override fun onPause() {
        // The local player is stopped and the flag cleared, so after resume the play button starts
        // the sound again.
        if (soundRunning) varioSound.stop()
        soundRunning = false
        // Hands sound back to the service's player and unregisters this screen.
        TrackService.info?.fixFilter?.varioSound?.start()
        TrackService.info?.fixFilter?.soundActivity = null
        super.onPause()
    }

    private fun loadAssetProfile(filename: String) {
        val data = assets.open("sound_profiles/${filename}").readBytes()
        parseProfile(data)
    }

    /**
     * Decodes the bytes as UTF-8 JSON. A null result is turned into an exception so both failures
     * take the same path.
     */
    private fun parseProfile(data: ByteArray) {
        try {
            this.profile = VarioProfileConfig.JSON.decodeFromString(VarioProfileConfig.serializer(), String(data)) ?:
            throw RuntimeException("Cannot deserialize sound profile")
        } catch (e: Exception) {
            // On failure the current profile and UI stay untouched and only the message is shown.
            Snackbar.make(scbind.root, e.message ?: "Cannot deserialize sound profile", Snackbar.LENGTH_SHORT).show()
            return
        }
        refreshUi()
    }

    /**
     * Rebuilds the player from the current profile, or with a null profile when custom sound is
     * disabled. It also syncs the controls' enabled state to the same setting.
     */
    private fun refreshUi() {
        val enabled = AppConfig.customSoundEnabled.value

        // The old player is stopped before it is replaced. If sound was running, the new player is
        // started, so the swap keeps playback going.
        if (soundRunning)
            varioSound.stop()

        varioSound = if (AppConfig.customSoundEnabled.value) {
            VarioAudioPlayer(profile, true)
        } else {
            VarioAudioPlayer(null, true)
        }

        if (soundRunning)
            varioSound.start()

        for (slb in seekbars)
            slb.isEnabled = enabled

        scbind.radioFreq.isEnabled = enabled
        scbind.radioDuty.isEnabled = enabled
        scbind.radioCycle.isEnabled = enabled

        scbind.customSoundPromo.isVisible = !enabled

        // Checking an already checked radio would not fire the change listener, so the labels are
        // refreshed directly. Otherwise checking frequency fires the listener. As a result,
        // loading a profile always returns the editor to frequency.
        if (scbind.radioFreq.isChecked) {
            updateSeekbarLabels(scbind.radioFreq.id)
        } else {
            scbind.radioFreq.isChecked = true
        }
    }

    fun updateValueText() {
        // When the generator is not a ToneSource, point is null and the debug lines show "null".
        val source = varioSound.generator as? ToneSource
        val point = source?.config?.interpolate(varioSound.lastValue.toDouble())

        val sval = varioSound.lastValue.toDouble()
        val shortFlt = run {
            val df = DecimalFormat("#.##")
            df.roundingMode = RoundingMode.HALF_UP
            df
        }
        val longFlt = run {
            val df = DecimalFormat("#.#")
            df.roundingMode = RoundingMode.HALF_UP
            df
        }
        // Values under 0.5 in magnitude get two decimals and larger ones one, rounded half up:
        // 0.234 shows "0.23" and 1.26 shows "1.3".
        val sText =   if (sval.absoluteValue < 0.5) shortFlt.format(sval) else longFlt.format(sval)


        scbind.debugText.text = sText + "\n" +
                "${point?.freq}\n" +
                "${point?.cycleMs}\n" +
                "${point?.duty}"
    }

    /**
     * Sets every bar's range and value for the chosen parameter, read from the profile at that
     * bar's rate. The unit label is set on each pass with the same text. An id that maps to no
     * radio leaves all bars unchanged.
     */
    fun updateSeekbarLabels(paramId: Int) {
        for ((i, slb) in seekbars.withIndex()) {
            val last = slb.onValueChangeListener
            // Detaching the listener keeps the programmatic value change from rebuilding the
            // profile or touching varioSound; it is restored after.
            slb.onValueChangeListener = null
            val point = profile.interpolate(SEEKBAR_VALUES[i])
            when (radioIdOf(paramId)) {
                R.id.radioFreq -> {
                    scbind.valueUnit.text = getString(R.string.unitHz)
                    // Frequency bars span 50 to 1800 Hz, cycle bars 20 to 1000 ms, and duty bars 0
                    // to 100 percent.
                    slb.setMinValue(50.0)
                    slb.setMaxValue(1800.0)
                    slb.value = point.freq.toDouble()
                }
                R.id.radioCycle -> {
                    scbind.valueUnit.text = getString(R.string.unitMs)
                    slb.setMinValue(20.0)
                    slb.setMaxValue(1000.0)
                    slb.value = point.cycleMs.toDouble()
                }
                R.id.radioDuty -> {
                    scbind.valueUnit.text = "%"
                    slb.setMinValue(0.0)
                    slb.setMaxValue(100.0)
                    slb.value = point.duty.toDouble()
                }
            }
            slb.onValueChangeListener = last
        }
    }

    /** The radio id of a parameter given as a radio id or as its mode number (1 frequency, 2 cycle, 3 duty). */
    private fun radioIdOf(paramId: Int): Int = when (paramId) {
        1 -> R.id.radioFreq
        2 -> R.id.radioCycle
        3 -> R.id.radioDuty
        else -> paramId
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only request code 1 with an OK result and an intent is handled. A missing URI or
            // stream does nothing.
            requestCode == 1 && resultCode == Activity.RESULT_OK && data != null -> {
                val uri = data.data
                uri?.let {
                    // The file is read on the IO dispatcher, and parsing switches back to Main
                    // because parseProfile updates views and the player.
                    launch(Dispatchers.IO) {
                        val bytes = contentResolver.openInputStream(it)?.use { stream -> stream.readBytes() }
                        if (bytes != null) {
                            withContext(Dispatchers.Main) { parseProfile(bytes) }
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // The edited profile is written to AppConfig here before leaving the screen.
        AppConfig.customSoundProfile.value = this.profile
        super.onBackPressed()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.csm_export_profile -> {
                // Export, help and the two toggles fall through to the shared return true at the
                // end.
                SoundExportDialogFragment().show(supportFragmentManager, "export_dialog")
            }
            R.id.csm_help -> {
                CustomSoundHelpDialog().show(supportFragmentManager, "help_dialog")
            }
            R.id.csm_reset_to_default -> {
                // Resets the profile to the default curve resampled onto the seekbar rates.
                this.profile = DEFAULT_PROFILE
                refreshUi()
                return true
            }
            R.id.csm_reset_to_air3 -> {
                loadAssetProfile("air3.xcvsp")
                return true
            }
            R.id.csm_reset_to_blondie -> {
                loadAssetProfile("blondie.xcvsp")
                return true
            }
            R.id.csm_reset_to_flymaster -> {
                loadAssetProfile("master_of_flies.xcvsp")
                return true
            }
            R.id.csm_import_profile -> {
                val title = getString(R.string.customSoundImportFileSelect)
                // Lists the SoundProfiles directory, names sorted in reverse order. If the
                // directory cannot be listed, no dialog is shown but the click still counts as
                // handled.
                val baseDir = AppConfig.getDirectory("SoundProfiles")
                val listener = { file: File -> parseProfile(file.readBytes()) }
                val files = baseDir.list()
                if (files != null) {
                    val names = files.toMutableList().apply {
                        sort()
                        reverse()
                    }.toTypedArray()
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(title)
                    // Picking a name reads that file and parses it as a profile. The neutral
                    // button opens a file picker instead.
                    builder.setItems(names, FileSelectListener(baseDir, names, listener, 1))
                    builder.setNegativeButton(R.string.dlgCancel, DialogButtonListener(9))
                    builder.setNeutralButton(R.string.dlgOther, FilePickerListener(this, title))
                    builder.create().show()
                }
                return true
            }
            R.id.csm_dynamic_frequency -> {
                AppConfig.dynamicFrequency.value = !AppConfig.dynamicFrequency.value
                // The player reloads its settings so the toggled option is heard at once.
                varioSound.loadSettings()
            }
            R.id.csm_custom_sound -> {
                // When custom sound is not allowed the click is consumed without changing
                // anything.
                if (!AppConfig.customSoundAllowed(false)) return true
                AppConfig.customSoundEnabled.value = !AppConfig.customSoundEnabled.value
                // The current profile is saved along with the toggle so switching modes does not
                // lose edits.
                AppConfig.customSoundProfile.value = profile
                refreshUi()
            }
            else -> return false
        }
        return true
    }

    fun showMenu(v: View) {
        val popup = PopupMenu(this, v)
        popup.setOnMenuItemClickListener(this)
        popup.inflate(R.menu.sound_customization)

        // The profile actions need custom sound both enabled and allowed; the custom sound toggle
        // itself only needs it allowed.
        val isEnabled = AppConfig.customSoundEnabled.value && AppConfig.customSoundAllowed(false)

        popup.menu.findItem(R.id.csm_custom_sound).run {
            title = ProLabel.get(this@SoundCustomizationActivity,
                R.string.prefSensorsAcousticVarioCustomProfileEnabled, false)
            isChecked = isEnabled
            this.isEnabled = AppConfig.customSoundAllowed(false)
        }

        popup.menu.findItem(R.id.csm_dynamic_frequency).run {
            this.isEnabled = isEnabled
            this.isChecked = AppConfig.dynamicFrequency.value
        }

        // The reset, export and import entries are disabled together whenever custom sound is off
        // or not allowed.
        listOf(R.id.csm_reset_to, R.id.csm_export_profile, R.id.csm_import_profile)
            .map { popup.menu.findItem(it) }
            .forEach { it.isEnabled = isEnabled }

        popup.show()
    }

    companion object {
        val DEFAULT_PROFILE: VarioProfileConfig
        @JvmStatic val defaultProfile: VarioProfileConfig get() = DEFAULT_PROFILE

        /** The sound profiles bundled as assets (sound_profiles/), in the order of the menu's "reset to" entries. */
        @JvmField
        val sounds: List<String> = listOf("air3.xcvsp", "blondie.xcvsp", "master_of_flies.xcvsp")

        /**
         * There are 16 climb rates, one per seekbar and one per point of DEFAULT_PROFILE and of
         * any edited profile. They are spaced more densely around zero.
         */
        val SEEKBAR_VALUES = listOf(
            -7.0, -5.0, -4.0, -3.0, -2.0, -1.0, 0.0, 0.25, 0.5, 1.0, 1.5, 2.0, 3.0,
            4.0, 5.0, 7.0
        )

        init {
            // The base curve has 12 points across climb rates from -10 to 10. Frequency rises with
            // climb. At and above zero the duty is 50 instead of 100, and the cycle length
            // shortens as climb grows.
            val points = listOf(
                VarioProfileConfigPoint(-10.0, 200, 200, 100),
                VarioProfileConfigPoint(-3.0, 293, 200, 100),
                VarioProfileConfigPoint(-2.0, 369, 200, 100),
                VarioProfileConfigPoint(-1.0, 440, 200, 100),
                VarioProfileConfigPoint(-0.5, 475, 600, 100),
                VarioProfileConfigPoint(0.0, 493, 600, 50),
                VarioProfileConfigPoint(0.5, 550, 550, 50),
                VarioProfileConfigPoint(1.0, 595, 500, 50),
                VarioProfileConfigPoint(2.0, 675, 400, 50),
                VarioProfileConfigPoint(3.0, 745, 310, 50),
                VarioProfileConfigPoint(5.0, 880, 250, 50),
                VarioProfileConfigPoint(10.0, 1108, 200, 50),
            )


            val defaultPoint = VarioProfileConfig(points)

            // Resampling the base curve at the seekbar rates gives the default the same 16-point
            // shape that editing produces.
            DEFAULT_PROFILE = VarioProfileConfig(SEEKBAR_VALUES.map { defaultPoint.interpolate(it) })
        }
    }
}
