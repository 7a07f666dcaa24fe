package org.sollerel.BelraRo.audio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.speech.tts.TextToSpeech

import androidx.activity.result.ActivityResultCallback
import androidx.preference.Preference

import java.util.Locale

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.frags.SoundFragment
import org.sollerel.BelraRo.util.Logger

/** Receives the state the user chose for the event of a [SoundPreference]. */
fun interface SoundStateChooser {
    fun onStateChosen(event: SoundEvent, state: SoundState)
}

/** Opens the sound picker for the event of a [SoundPreference] when it is clicked. */
fun interface SoundClickHandler {
    fun onSoundClicked(preference: SoundPreference)
}

/**
 * The [SoundStateChooser] of each sound preference of [fragment]: stores the chosen state of the
 * event, marks the sound scheme as customized and shows the new state on [preference].
 */
class SoundStateCallback(val fragment: SoundFragment, val preference: SoundPreference) : SoundStateChooser {
    /**
     * Stored first, so bindState shows what is now in the preference.
     */
    override fun onStateChosen(event: SoundEvent, state: SoundState) {
        SoundStates.store(event, state)
        // Changing any one event marks the whole scheme as customized.
        AppConfig.soundSchemeFlag.set(true, false)
        preference.bindState(state)
    }
}

/**
 * Callbacks of [SoundFragment]: kind 2, the volume preference changed (plays the event sound at the
 * new volume); kind 3, the sound file picker returned a file (keeps read access to it and shows it
 * in the open sound dialog).
 */
class SoundFragmentAction(val fragment: SoundFragment, val kind: Int) :
    ActivityResultCallback<Uri?>, Preference.OnPreferenceChangeListener {

    override fun onActivityResult(result: Uri?) {
        // Null means the picker was cancelled, and the current file stays.
        if (result == null) return
        val context = fragment.requiredContext()
        try {
            // Without a persistable grant the file can't be read after a restart. A provider that
            // offers none throws here, and the file is still used for now.
            context.contentResolver.takePersistableUriPermission(result, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            Logger.logErrorTagged("SoundFragment", "$result: $e")
        }
        fragment.soundUri = result
        fragment.updateSummary(fragment.sound)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Values that aren't numbers are accepted without a preview. The value is in percent, so
        // 50 plays at 0.5.
        val volume = (newValue as? Number)?.toFloat() ?: return true
        SoundPlayer.playBuiltIn(preference.context, BuiltInSound.EVENT, volume / 100f)
        return true
    }
}

/**
 * Click on the speech availability line of [SoundFragment]: when the engine lacks the display
 * language ([localeName]), asks it to install the voice data (else opens the speech settings);
 * when it has it, says the language name as a sample.
 */
class TtsAvailabilityAction(
    val status: TtsStatus?,
    val localeName: String,
    val locale: Locale,
    val kind: Int
) : Preference.OnPreferenceClickListener {

    /**
     * A null status means the engine isn't running and is treated like a missing language.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = preference.context
        if (status != null && status.nativeAvailable) {
            SpeechOutput.speak(context, localeName)
            return true
        }
        try {
            // The voice data installer is tried first, then the speech settings. If neither
            // exists, only a log entry is left.
            context.startActivity(Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA))
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(Intent("com.android.settings.TTS_SETTINGS"))
            } catch (e2: ActivityNotFoundException) {
                Logger.logErrorTagged("Tts", "no speech settings for ${locale.language}: $e2")
            }
        }
        // The click is always consumed.
        return true
    }
}
