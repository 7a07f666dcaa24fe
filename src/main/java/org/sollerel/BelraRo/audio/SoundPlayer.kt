package org.sollerel.BelraRo.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.events.FlightEventType
import org.sollerel.BelraRo.util.Logger

/**
 * Plays the sound events: built-in sounds with a [SoundPool], the user's sound files with a
 * [MediaPlayer], spoken texts with [SpeechOutput]; all at the volume of the sound settings.
 */
object SoundPlayer {
    /**
     * Created on the first built-in sound and then kept for the life of the process.
     */
    private var pool: SoundPool? = null
    /**
     * Sample id of each built-in sound. A sound is loaded into the pool once and its id is reused
     * after that.
     */
    private val loaded = HashMap<BuiltInSound, Int>()
    /**
     * Ids whose load completed with status 0. Only these are played at once.
     */
    private val ready = HashSet<Int>()
    /**
     * Volume of the latest request for an id that is still loading. A second request before the
     * load ends replaces the first, so the sound plays once.
     */
    private val waiting = HashMap<Int, Float>()

    /**
     * The stored setting is a percentage: 80 gives 0.8.
     */
    private fun volume(): Float = (AppConfig.soundVolume.get() as Number).toFloat() / 100f

    /** Plays what the state of the event of [type] asks for; [values] fill the placeholders of its text. */
    @JvmStatic
    fun play(context: Context, type: FlightEventType, values: Map<String, String>) {
        // Event types without a sound event play nothing.
        val event = SoundEvent.of(type) ?: return
        play(context, event, values)
    }

    /** Plays what the stored state of [event] asks for (nothing when it is off). */
    @JvmStatic
    fun play(context: Context, event: SoundEvent, values: Map<String, String>) {
        val state = SoundStates.current().stateOf(event)
        if (!state.enabled) return
        play(context, resolveSound(event, state.soundUri, state.speech, state.sound, state.voiceNames), values)
    }

    /** Plays [settings]: its sound, then its spoken text if it is read aloud. */
    @JvmStatic
    fun play(context: Context, settings: SoundSettings, values: Map<String, String>) {
        // The sound comes first. The spoken text is queued after it, not in its place.
        when (settings) {
            is CustomFileSetting -> playFile(context, Uri.parse(settings.uri))
            is BuiltInSoundSetting -> playBuiltIn(context, settings.builtIn, volume())
            is SpeechOnlySetting -> {}
        }
        if (settings.readAloud) {
            val texts = settings.event.speech()
            // With no values given, each placeholder is filled with its example text.
            val values2 = values.ifEmpty {
                texts.placeholders.associate { it.tag to it.example(context.resources).toString() }
            }
            SpeechOutput.speak(context, texts.spoken(settings.customTexts, values2))
        }
    }

    /** Plays the built-in [sound] at [volume] (0..1). */
    @JvmStatic
    @Synchronized
    fun playBuiltIn(context: Context, sound: BuiltInSound, volume: Float) {
        // At most two built-in sounds play at the same time.
        val p = pool ?: SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build().also { created ->
                created.setOnLoadCompleteListener { sp, id, status -> onLoaded(sp, id, status) }
                pool = created
            }
        // The application context is used so the pool keeps no activity alive.
        val id = loaded.getOrPut(sound) { p.load(context.applicationContext, sound.rawRes, 1) }
        // Still loading: onLoaded plays it with this volume when the load completes.
        if (id in ready) p.play(id, volume, volume, 1, 0, 1f) else waiting[id] = volume
    }

    /**
     * Called from the pool's load listener. It shares the lock with playBuiltIn, so an id can't
     * become ready between playBuiltIn's check and its entry in waiting.
     */
    @Synchronized
    private fun onLoaded(sp: SoundPool, id: Int, status: Int) {
        // A non-zero status is a failed load, and the id is not marked ready.
        if (status != 0) return
        ready += id
        waiting.remove(id)?.let { v -> sp.play(id, v, v, 1, 0, 1f) }
    }

    /** Plays the sound file [uri] once. */
    @JvmStatic
    fun playFile(context: Context, uri: Uri) {
        // A new player for each file. It releases itself on completion or on error.
        val player = MediaPlayer()
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build()
            )
            player.setDataSource(context.applicationContext, uri)
            val v = volume()
            player.setVolume(v, v)
            player.setOnCompletionListener { it.release() }
            // Returning true marks the error as handled, so the completion listener doesn't run as
            // well and release happens once.
            player.setOnErrorListener { mp, _, _ -> mp.release(); true }
            // Synchronous: blocks the calling thread until the file is prepared.
            player.prepare()
            player.start()
        } catch (e: Exception) {
            // An unreadable or lost file is only logged and the player released, so nothing plays.
            Logger.logErrorTagged("SoundPlayer", "$uri: $e")
            player.release()
        }
    }
}
