/*
 * Builds the sound and voice settings screen: it inflates a preference layout, colors a
 * text-to-speech status entry, configures the speed and pitch sliders, and adds one
 * SoundPreference per categorized SoundEvent to its category. Per-event states live in
 * AppConfig.soundStates. The bulk toggles rewrite that map, and refreshSoundStates pushes it back
 * into every entry in soundPreferences; it also runs on resume and on each shared-preference
 * change while the listener registered in resume is active. The mutable picker fields hold the
 * state of one open sound dialog, and updateSummary and the static helpers read them to derive
 * summary text and control visibility.
 */
package org.sollerel.BelraRo.config.frags

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SeekBarPreference

import java.util.concurrent.atomic.AtomicReference

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.audio.SoundPreference
import org.sollerel.BelraRo.config.VolumePreference
import org.sollerel.BelraRo.config.AppConfig

import org.sollerel.BelraRo.audio.soundStates
import org.sollerel.BelraRo.audio.BuiltInSoundSetting
import org.sollerel.BelraRo.config.frags.FragmentTask
import org.sollerel.BelraRo.config.frags.PreferenceCallback
import org.sollerel.BelraRo.config.frags.SeekBarSummaryUpdater
import org.sollerel.BelraRo.audio.SoundEvent
import org.sollerel.BelraRo.audio.SoundFragmentAction
import org.sollerel.BelraRo.audio.SoundSettings
import org.sollerel.BelraRo.audio.SoundState
import org.sollerel.BelraRo.audio.SoundStateCallback
import org.sollerel.BelraRo.audio.SoundStates
import org.sollerel.BelraRo.audio.SpeechFormatter
import org.sollerel.BelraRo.config.ProLabel
import org.sollerel.BelraRo.audio.TtsAvailabilityAction
import org.sollerel.BelraRo.audio.UriInfo

/**
 * Preferences fragment for configuring sounds and voice alerts.
 *
 * Displays a list with the possible alerts (from [SoundEvent.entries])
 * together with a chooser on their state (through [SoundStateCallback]).
 */
class SoundFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    // Sound picker dialog state
    var soundUri: Uri? = null
    /**
     * Target of updateSummary; while it is null the summary text is not built at all.
     */
    var summaryView: TextView? = null
    /**
     * A null switch counts as unchecked in updateSummary and updateEnabled, but updateControls
     * tests it with != false, so null there counts as checked.
     */
    var readAloudSwitch: SwitchCompat? = null
    /**
     * A null switch counts as checked in updateSummary, but as absent, and so not enabling, in
     * updateEnabled.
     */
    var defaultSwitch: SwitchCompat? = null

    var sound: SoundEvent? = null

    // All sound preferences to bind the state to
    val soundPreferences = mutableListOf<SoundPreference>()

    // Custom texts by dialog id
    var customValues: LinkedHashMap<String, String> = LinkedHashMap()

    val pickSoundLauncher = registerForResult(ActivityContract(0), SoundFragmentAction(this, 3))

    override fun createPreferences(rootKey: String?) {
        // Inflation has to come first, because every findPref below looks up a key from this
        // layout.
        inflatePreferences(R.xml.preferences_sound, rootKey)

        // Get handle to each sound category to hold the sound preferences
        val catSys = findPref("_systemSounds") as PreferenceCategory
        val catFlight = findPref("_flightSounds") as PreferenceCategory
        val catComp = findPref("_competitionSounds") as PreferenceCategory
        val catLtrk = findPref("_livetrackSounds") as PreferenceCategory
        val catBtns = findPref("_buttonSounds") as PreferenceCategory
        val catTest = findPref("_testing") as PreferenceCategory

        val globSwitches = findPref("_globalSwitchCat") as PreferenceCategory
        // The whole group of global toggles is hidden unless AppConfig allows it.
        globSwitches.setVisible(AppConfig.globalSwitchesVisible())

        val enableAll = findPref("_enableAllSound")
        // Returning true marks the click as handled; the two toggles differ only in the flag they
        // pass.
        enableAll?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            setAllSoundsEnabled(true)
            true
        }
        val disableAll = findPref("_disableAllSound")
        disableAll?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            setAllSoundsEnabled(false)
            true
        }
        val tts = findPref("_ttsAvailability")
        if (tts != null) {
            // With no TrackService instance, t stays null and the entry reports unavailable in
            // red.
            val t = TrackService.instance?.ttsStatus()
            val currentLocale = AppConfig.currentLocale()
            // Language name in its own language, with the first letter uppercased by that locale's
            // rules.
            val localeName = currentLocale.getDisplayLanguage(currentLocale).replaceFirstChar {
                it.titlecase(currentLocale)
            }
            // A native voice takes precedence over English, and only a native voice gets green, so
            // an English-only result shows its own message in red.
            var availabilityRes = R.string.prefSoundTTSUnAvailable
            if (t != null) {
                if (t.nativeAvailable) {
                    availabilityRes = R.string.prefSoundTTSAvailableNative
                } else if (t.englishAvailable) {
                    availabilityRes = R.string.prefSoundTTSAvailableEnglish
                }
            }
            val availabilityStr = resString(availabilityRes)
            val color = if (t != null && t.nativeAvailable) 0xFF00AA00.toInt() else 0xFFCC0000.toInt()

            // The summary reads "<language> – <availability>", and the whole span takes the status
            // color.
            val title = SpannableString("$localeName – $availabilityStr")
            title.setSpan(ForegroundColorSpan(color), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tts.setSummary(title)

            // The existing title is recolored with the same status color; a null title becomes an
            // empty string.
            val summarySource = tts.title ?: ""
            tts.setTitle("")
            val summary = SpannableString(summarySource)
            summary.setSpan(ForegroundColorSpan(color), 0, summary.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tts.setTitle(summary)

            tts.onPreferenceClickListener = TtsAvailabilityAction(t, localeName, currentLocale, 17)
        }
        val prefTtsSpeedScroll = findPref("_ttsSpeed") as SeekBarPreference
        val prefTtsPitchScroll = findPref("_ttsPitch") as SeekBarPreference
        // TTS speed and pitch
        val speedMin = minOf(prefTtsSpeedScroll.max, 50)
        // The lower bound is capped at the current max before max is raised, so an inflated max of
        // 30 gives a 30..200 range and any max of 50 or more gives 50..200.
        if (speedMin != prefTtsSpeedScroll.min) {
            prefTtsSpeedScroll.min = speedMin
        }
        prefTtsSpeedScroll.max = 200
        // Only the speed slider has its increment forced to 10; the pitch slider keeps its
        // inflated increment.
        if (10 != prefTtsSpeedScroll.seekBarIncrement) {
            prefTtsSpeedScroll.seekBarIncrement = 10
        }
        val prefConfigTtsSpeed = AppConfig.ttsSpeed
        // The stored value may be any Number and is truncated to Int for the slider.
        prefTtsSpeedScroll.value = (prefConfigTtsSpeed.get() as Number).toInt()
        prefTtsSpeedScroll.setEnabled(AppConfig.ttsControlsEnabled())
        prefTtsSpeedScroll.updatesContinuously = true
        prefTtsSpeedScroll.setSummary(formatResString(R.string.prefSoundTTSSpeedSum, prefConfigTtsSpeed.get()))
        prefTtsSpeedScroll.setTitle(ProLabel.get(requiredContext(), prefTtsSpeedScroll.title.toString(), true))
        prefTtsSpeedScroll.onPreferenceChangeListener = SeekBarSummaryUpdater(prefTtsSpeedScroll, this, 0)

        // Same capping as for speed, also applied before max is raised to 200.
        val pitchMin = minOf(50, prefTtsPitchScroll.max)
        if (pitchMin != prefTtsPitchScroll.min) {
            prefTtsPitchScroll.min = pitchMin
        }
        prefTtsPitchScroll.max = 200
        val prefConfigTtsPitch = AppConfig.ttsPitch
        prefTtsPitchScroll.value = (prefConfigTtsPitch.get() as Number).toInt()
        prefTtsPitchScroll.setEnabled(AppConfig.ttsControlsEnabled())
        prefTtsPitchScroll.updatesContinuously = true
        // Pitch is stored as a percentage and shown as a factor, for example 120 is shown as 1.2.
        prefTtsPitchScroll.setSummary(formatResString(R.string.prefSoundTTSPitchSum, (prefConfigTtsPitch.get() as Number).toFloat() / 100f))
        prefTtsPitchScroll.setTitle(ProLabel.get(requiredContext(), prefTtsPitchScroll.title.toString(), true))
        prefTtsPitchScroll.onPreferenceChangeListener = SeekBarSummaryUpdater(prefTtsPitchScroll, this, 1)

        // The layout must contain the volume key, otherwise !! throws, and the cast fails if that
        // entry is another preference type.
        val prefVolumeDummy = findPref(AppConfig.soundVolume.key)!!
        (prefVolumeDummy as VolumePreference).onPreferenceChangeListener = SoundFragmentAction(this, 2)

        // make each sound a preference and put it into its category
        val sounds = SoundEvent.entries.filter { it.category() != null }
        // The filter guarantees category() is non-null inside this loop.
        for (event in sounds) {
            val sound = SoundPreference(requiredContext(), event)
            // Ordinals 0 to 5 map to the six categories in order; a higher ordinal leaves the
            // preference unattached, although it still gets callbacks and is added to
            // soundPreferences.
            when (event.category()?.ordinal) {
                0 -> catSys.addPreference(sound)
                1 -> catFlight.addPreference(sound)
                2 -> catComp.addPreference(sound)
                3 -> catLtrk.addPreference(sound)
                4 -> catBtns.addPreference(sound)
                5 -> catTest.addPreference(sound)
            }
            sound.stateChooser = SoundStateCallback(this, sound)
            sound.clickHandler = PreferenceCallback(this, 29, sound)
            // refreshSoundStates iterates this list, and each createPreferences call only appends
            // to it.
            soundPreferences += sound
        }

        // Scroll to the requested preference
        val scrollTo = fragmentArgs?.getString("openFragmentScrollTo")
        if (scrollTo != null) {
            val task = FragmentTask(11, this, scrollTo, false)
            // Before the list view exists, the task is parked in pendingScroll; otherwise it runs
            // at once.
            if (preferenceList == null) {
                // List not created yet, keep the task for later
                pendingScroll = task
            } else {
                task.run()
            }
        }
    }

    /**
     * Set states of all sounds to [enable].
     */
    fun setAllSoundsEnabled(enable: Boolean) {
        // Works on a mutable copy, and a new SoundStates is stored afterwards.
        val sounds = (AppConfig.soundStates.get() as SoundStates).states.toMutableMap()
        val sounds2 = SoundEvent.entries.filter { it.category() != null }
        for (x in sounds2) {
            // An event missing from the map starts as SoundState(enable). Every categorized event
            // then gets copy(enable), and uncategorized entries already in the map are left
            // unchanged.
            val oldSound = sounds[x] ?: SoundState(enable)
            sounds[x] = oldSound.copy(enable)
        }
        AppConfig.soundStates.set(SoundStates(sounds), false)
        // Rebinds the entries straight from the newly stored map.
        refreshSoundStates()
    }

    /**
     * Refresh sound states summary on all sound preferences.
     */
    fun refreshSoundStates() {
        val value = AppConfig.soundStates.get() as SoundStates
        for (sPref in soundPreferences) {
            // A preference whose event has no entry in the map keeps its previous binding.
            value.states[sPref.settings]?.let {
                sPref.bindState(it)
            }
        }
    }

    /**
     * Called when the fragment is resumed.
     */
    override fun resume() {
        super.resume()
        // Registration here is paired with removal in pause, and the refresh picks up changes made
        // while the fragment was paused.
        AppConfig.registerPreferenceListener(this)
        refreshSoundStates()
    }

    /**
     * Called when the fragment is paused.
     */
    override fun pause() {
        // Unregistered before super.pause, so no change callbacks reach a paused fragment.
        AppConfig.unregisterPreferenceListener(this)
        super.pause()
    }

    /**
     * Listener for preferences event.
     *
     * Resets [AppConfig.soundSchemeFlag] when [AppConfig.soundScheme] changes,
     * then refreshes the sound states.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Only a scheme change clears the flag, but any key triggers a full refresh.
        if (key == AppConfig.soundScheme.key)
            AppConfig.soundSchemeFlag.set(false, false)
        refreshSoundStates()
    }

    /**
     * Updates the summary text of the sound picker dialog for [event].
     */
    fun updateSummary(event: SoundEvent?) {
        if (event == null) return

        // An empty map is passed as null, so no custom texts go into the settings.
        val customValuesNew = if (customValues.isEmpty()) null else customValues
        // chosen is used only to pick the built-in name resource for the default case.
        val chosen = SoundSettings.create(
            event, soundUri?.toString(),
            readAloudSwitch?.isChecked ?: false,
            defaultSwitch?.isChecked ?: true,
            customValuesNew
        )

        val cu: Int? = if (chosen is BuiltInSoundSetting) {
            chosen.builtIn.nameRes()
        } else null

        // Update the chosen state's name in the dialog
        val tn = summaryView
        if (tn != null) {
            val context = requiredContext()
            val chosenLocalUri = soundUri
            val chosenReadAloud = readAloudSwitch?.isChecked ?: false
            val chosenDefault = defaultSwitch?.isChecked ?: true
            // With a URI chosen, the text is its display name followed by the duration in
            // parentheses when one is known.
            var s = if (chosenLocalUri != null) {
                val swav = UriInfo.displayName(chosenLocalUri, context.contentResolver)
                val dur = UriInfo.duration(context, chosenLocalUri)
                swav + (dur?.let { " (" + SoundState.formatDuration(context, it.toLong()) + ")" } ?: "")
            } else null

            // With default checked and no URI, a built-in setting shows its own name and any other
            // setting shows the generic default string. With default unchecked, the text is empty
            // even if a URI is chosen.
            if (chosenDefault) {
                s = s ?: context.getString(cu ?: R.string.defaultValue)
            } else {
                s = ""
            }

            // Read-aloud appends its label and a colon, for example "Beep" becomes "Beep +
            // <label>:" and an empty text becomes " <label>:".
            tn.text = if (chosenReadAloud) {
                val preRA = s + (if (s.isNotEmpty()) " + " else "") + " " + context.getString(R.string.prefSoundReadAloud)
                "$preRA:"
            } else s
        }
    }

    companion object {

        /**
         * Placeholder i is paired with placeholderNames()[i]. A missing or empty name is skipped;
         * otherwise every "{name}" in the text is replaced by the example, which is run through
         * SpeechFormatter when spoken and must then be a String.
         */
        @JvmStatic
        fun applyPlaceholders(event: SoundEvent, context: Context, original: String): String {
            var text = original
            val speech = event.speech()
            for ((tag, def) in speech.placeholders.withIndex()) {
                val tagName = speech.event.placeholderNames().getOrNull(tag) ?: ""
                if (tagName.isNotEmpty()) {
                    val replacement = with(def.example(context.resources)) { if (def.isSpoken) SpeechFormatter.format(this as String) else toString() }
                    text = text.replace("{$tagName}", replacement)
                }
            }
            return text
        }

        /**
         * File-name controls show only when selectCustom is set and read-aloud is checked,
         * custom-text controls only when it is not, and preview is disabled in custom mode.
         * updateEnabled runs last because it reads the fileNameEdit visibility set here.
         */
        @JvmStatic
        fun updateControls(
            fragment: SoundFragment,
            fileNameEdit: EditText,
            fileNameView: TextView,
            fileNameClear: Button,
            fileNameChoose: Button,
            customTextView: TextView,
            customTextEdit: ImageButton,
            previewButton: Button,
            previewButtonA: AtomicReference<Button?>,
            selectCustom: Boolean
        ) {
            val recordedVisibility =
                if (selectCustom && fragment.readAloudSwitch?.isChecked == true) View.VISIBLE else View.GONE
            fileNameEdit.visibility = recordedVisibility
            fileNameView.visibility = recordedVisibility
            fileNameClear.visibility = recordedVisibility
            fileNameChoose.visibility = recordedVisibility
            val customVisibility =
                if (!selectCustom && fragment.readAloudSwitch?.isChecked != false) View.VISIBLE else View.GONE
            customTextView.visibility = customVisibility
            customTextEdit.visibility = customVisibility
            previewButton.isEnabled = !selectCustom

            updateEnabled(fragment, previewButtonA, fileNameEdit)
        }

        /**
         * Preview is enabled when a URI is chosen, or a default switch exists and either switch is
         * checked, and only while the file-name field is hidden; an empty reference changes
         * nothing.
         */
        @JvmStatic
        fun updateEnabled(fragment: SoundFragment, previewButtonA: AtomicReference<Button?>, fileNameEdit: EditText) {
            val defaultSwitch = fragment.defaultSwitch
            val isDefault: Boolean = fragment.soundUri != null ||
                    (defaultSwitch != null && (defaultSwitch.isChecked || fragment.readAloudSwitch?.isChecked == true))
            previewButtonA.get()?.isEnabled = isDefault && fileNameEdit.visibility == View.GONE
        }

        /**
         * A custom text stored under dialogId wins and is shown in bold; otherwise the event's
         * custom or default text resource is rendered and shown in italic.
         */
        @JvmStatic
        fun bindText(event: SoundEvent, customTextView: TextView?, customTextEdit: EditText, fragment: SoundFragment, dialogId: String) {
            val text = fragment.customValues[dialogId] ?: event.speech().let { speech ->
                val textEvent = speech.event
                speech.render(textEvent.customTextRes() ?: textEvent.defaultTextRes())
            }
            customTextView?.text = text
            customTextView?.setTypeface(null, if (fragment.customValues[dialogId] != null) Typeface.BOLD else Typeface.ITALIC)
            customTextEdit.setText(text)
        }
    }
}
