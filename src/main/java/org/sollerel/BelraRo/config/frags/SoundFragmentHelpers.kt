package org.sollerel.BelraRo.config.frags

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContract
import androidx.preference.Preference
import androidx.preference.SeekBarPreference

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.audio.BuiltInSoundSetting
import org.sollerel.BelraRo.audio.CustomFileSetting
import org.sollerel.BelraRo.audio.SoundClickHandler
import org.sollerel.BelraRo.audio.SoundPreference
import org.sollerel.BelraRo.audio.SoundSettings
import org.sollerel.BelraRo.audio.SpeechOutput
import org.sollerel.BelraRo.audio.TtsStatus
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger

/** What the speech engine of the running service can speak; null until it is ready (it is started here if need be). */
fun TrackService.ttsStatus(): TtsStatus? {
    // Called on every query. It starts the engine if needed, and the status stays null until the
    // engine is ready.
    SpeechOutput.start(this)
    return SpeechOutput.status()
}

/** The speech engine of the running service. */
fun TrackService.speechOutput(): SpeechOutput = SpeechOutput

/** Whether the sound page shows its "Enable all / Disable all" category: with the extra preferences. */
fun AppConfig.globalSwitchesVisible(): Boolean = showExtraPreferences()

/**
 * The document pickers of the settings pages; kind 0: a sound file (input: its MIME type, e.g.
 * "audio/..."), opened as a document so that read access to it can be kept.
 */
class ActivityContract(val kind: Int) : ActivityResultContract<String, Uri?>() {
    // CATEGORY_OPENABLE offers only documents that can be opened as a stream. The input is the
    // MIME type filter.
    override fun createIntent(context: Context, input: String): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(input)

    // Cancel, or a result without intent, gives null.
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null
}

/** Kind 11: scrolls the preference list of [fragment] to the preference [key]. */
class FragmentTask(val kind: Int, val fragment: BasePreferenceFragment, val key: String, val highlight: Boolean) : Runnable {
    override fun run() {
        fragment.scrollToPreference(key)
    }
}

/** Kind 29: a click on a sound event of [fragment] opens its sound picker dialog. */
class PreferenceCallback(val fragment: SoundFragment, val kind: Int, val preference: SoundPreference) : SoundClickHandler {
    override fun onSoundClicked(preference: SoundPreference) {
        SoundPickerDialog(fragment, preference).show()
    }
}

/**
 * The speech sliders of the sound page: kind 0 speed (%), kind 1 pitch (shown as a factor). Stores
 * the value, shows it in the summary of [preference] and gives it to the speech engine.
 */
class SeekBarSummaryUpdater(val preference: SeekBarPreference, val fragment: SoundFragment, val kind: Int) :
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(pref: Preference, newValue: Any?): Boolean {
        // A value that is not a number rejects the change, so nothing is stored or spoken.
        val value = (newValue as? Number)?.toInt() ?: return false
        when (kind) {
            0 -> {
                AppConfig.ttsSpeed.set(value)
                preference.summary = fragment.formatResString(R.string.prefSoundTTSSpeedSum, value)
            }
            else -> {
                AppConfig.ttsPitch.set(value)
                // Pitch is stored as a percentage and shown as a factor: 150 becomes 1.5.
                preference.summary = fragment.formatResString(R.string.prefSoundTTSPitchSum, value / 100f)
            }
        }
        SpeechOutput.update()
        return true
    }
}

/** Kind 9: a placeholder tag as it is written in a text, `{tag}`. */
class NameFormatter(val kind: Int) : (String) -> CharSequence {
    /**
     * For example, "alt" becomes "{alt}".
     */
    override fun invoke(tag: String): CharSequence = "{$tag}"
}

/**
 * The preview of a sound choice in the sound picker: plays its sound (built-in or file) and then
 * speaks its text; [onChange] runs when it starts and when it ends.
 */
class PreviewPlayback(val context: Context, val settings: SoundSettings, val onChange: Runnable?) {
    @Volatile
    var isPlaying = false
        private set

    private var player: MediaPlayer? = null

    fun start() {
        // Any earlier preview of this instance is stopped first, so it holds at most one player.
        stop()
        val mp = when (settings) {
            is CustomFileSetting -> {
                val p = MediaPlayer()
                try {
                    // A file that cannot be set as the source is logged, and the preview falls
                    // back to speech only.
                    p.setDataSource(context.applicationContext, Uri.parse(settings.uri))
                    p
                } catch (e: Exception) {
                    Logger.logErrorTagged("SoundPreview", "${settings.uri}: $e")
                    p.release()
                    null
                }
            }
            is BuiltInSoundSetting -> MediaPlayer.create(context.applicationContext, settings.builtIn.rawRes)
            else -> null
        }
        // When there is no player (none chosen, or it failed to load), the preview goes straight
        // to speech.
        if (mp == null) {
            speak()
            return
        }
        // The volume setting 0..100 becomes the player's 0.0..1.0 gain, so 75 becomes 0.75.
        val volume = (AppConfig.soundVolume.get() as Number).toFloat() / 100f
        try {
            // MediaPlayer.create returns a prepared player, so only the file player still needs
            // prepare. Audio attributes must be set before prepare.
            if (settings is CustomFileSetting) {
                mp.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build())
                mp.prepare()
            }
            mp.setVolume(volume, volume)
            // Speech follows only a completed sound. Returning true from the error listener
            // suppresses completion, so an error ends the preview without speech.
            mp.setOnCompletionListener { done(it); speak() }
            mp.setOnErrorListener { p, _, _ -> done(p); true }
            player = mp
            // isPlaying is set before onChange so the button shows the playing state at once.
            isPlaying = true
            onChange?.run()
            mp.start()
        } catch (e: Exception) {
            Logger.logErrorTagged("SoundPreview", e.toString())
            done(mp)
        }
    }

    private fun speak() {
        // Without read-aloud, the preview ends after the sound.
        if (!settings.readAloud) return
        val texts = settings.event.speech()
        // Placeholders get their example values, so the preview speaks a sample sentence.
        val values = texts.placeholders.associate { it.tag to it.example(context.resources).toString() }
        SpeechOutput.speak(context, texts.spoken(settings.customTexts, values))
    }

    private fun done(mp: MediaPlayer) {
        mp.release()
        // The field is cleared only when it still holds this player, so a late callback from an
        // older player cannot drop the current one.
        if (player === mp) player = null
        isPlaying = false
        onChange?.run()
    }

    fun stop() {
        val mp = player ?: return
        try {
            // stop throws IllegalStateException in some player states. The player is released
            // either way.
            mp.stop()
        } catch (e: IllegalStateException) {
        }
        done(mp)
    }
}

/** Kind 0: shows the state of [task] on the preview [button] (off while playing) and [imageView] (shown while playing). */
class PreviewButtonUpdater(val task: PreviewPlayback, val button: Button, val imageView: ImageView, val kind: Int) : Runnable {
    override fun run() {
        button.isEnabled = !task.isPlaying
        imageView.visibility = if (task.isPlaying) View.VISIBLE else View.INVISIBLE
    }
}
