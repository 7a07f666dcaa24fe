package org.sollerel.BelraRo.audio

import android.content.Context
import android.text.format.Formatter

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.ObjectPreference

/**
 * What one [SoundEvent] does: [enabled] switches it on or off as a whole; when on it plays a sound
 * ([sound]: the custom file [soundUri], else the event's built-in sound), speaks its text ([speech];
 * [voiceNames] holds the user's own texts by language code) and shows a notification ([notification]).
 */
data class SoundState(
    val enabled: Boolean,
    val sound: Boolean = true,
    val speech: Boolean = false,
    val notification: Boolean = true,
    val soundUri: String? = null,
    val voiceNames: Map<String, String>? = null,
) {
    companion object {
        /** Size of a sound file, e.g. "12 kB". */
        @JvmStatic
        fun formatSize(context: Context, bytes: Long): String = Formatter.formatShortFileSize(context, bytes)

        /** Duration of a sound file given in ms, as m:ss. */
        @JvmStatic
        fun formatDuration(context: Context, ms: Long): String {
            // Rounded to the nearest second: 59500 ms gives 60 s, shown as 1:00.
            val s = (ms + 500) / 1000
            // Minutes aren't capped at 59: 3725 s gives "62:05".
            return "%d:%02d".format(s / 60, s % 60)
        }
    }
}

/** The [SoundState]s of all events, stored as one preference entry ([preference]). */
data class SoundStates(val states: Map<SoundEvent, SoundState>) {

    /** State of [event]; its default state when none is stored. */
    fun stateOf(event: SoundEvent): SoundState = states[event] ?: event.defaultState()

    /** A copy where [event] has [state]. */
    fun with(event: SoundEvent, state: SoundState): SoundStates = SoundStates(states + (event to state))

    companion object {
        /** Every event in its default state. */
        @JvmStatic
        fun defaults(): SoundStates = SoundStates(SoundEvent.entries.associateWith { it.defaultState() })

        /** The stored states (JSON); events missing from the stored value get their default state on read. */
        @JvmField
        val preference: ObjectPreference<SoundStates> =
            ObjectPreference("Sound.States", SoundStates::class.java, { defaults() })

        /** The current states, every event present. */
        @JvmStatic
        fun current(): SoundStates {
            // When nothing is stored, every event gets its default state.
            val stored = preference.get()?.states ?: emptyMap()
            // Rebuilt from SoundEvent.entries, so every event is present and gaps take their
            // default.
            return SoundStates(SoundEvent.entries.associateWith { stored[it] ?: it.defaultState() })
        }

        /** Stores [state] for [event]. */
        @JvmStatic
        fun store(event: SoundEvent, state: SoundState) {
            // Writes back the whole map, with every event filled in.
            preference.set(current().with(event, state), false)
        }
    }
}

/** What an event plays, resolved from its state: see [SoundSettings.create]. */
sealed class SoundSettings(val event: SoundEvent, val readAloud: Boolean, val customTexts: Map<String, String>?) {

    companion object {
        /**
         * The sound of [event] for a state: if [sound]: the custom file [soundUri] if set, else its built-in
         * sound; else nothing; [readAloud] adds its spoken text ([customTexts] by language, if any).
         */
        @JvmStatic
        fun create(
            event: SoundEvent,
            soundUri: String?,
            readAloud: Boolean,
            sound: Boolean,
            customTexts: Map<String, String>?
        ): SoundSettings = when {
            // A custom file counts only while the sound flag is on. With sound off the Uri stays
            // in the state but is not played.
            sound && soundUri != null -> CustomFileSetting(event, soundUri, readAloud, customTexts)
            // Sound on and no file: the event's own built-in sound.
            sound -> BuiltInSoundSetting(event, event.defaultSound, readAloud, customTexts)
            else -> SpeechOnlySetting(event, readAloud, customTexts)
        }
    }
}

/** A sound file the user picked (content Uri). */
class CustomFileSetting(event: SoundEvent, val uri: String, readAloud: Boolean, customTexts: Map<String, String>?) :
    SoundSettings(event, readAloud, customTexts)

/** One of the built-in sounds. */
class BuiltInSoundSetting(event: SoundEvent, val builtIn: BuiltInSound, readAloud: Boolean, customTexts: Map<String, String>?) :
    SoundSettings(event, readAloud, customTexts) {
    /**
     * The same value as builtIn, for callers that use this name.
     */
    val sound: BuiltInSound get() = builtIn
}

/** No sound: only the spoken text (if [readAloud]), else silent. */
class SpeechOnlySetting(event: SoundEvent, readAloud: Boolean, customTexts: Map<String, String>?) :
    SoundSettings(event, readAloud, customTexts)

/** Other name callers use for [BuiltInSoundSetting]. */
typealias BundledSound = BuiltInSoundSetting

/** The sound [event] plays in the state (file, speech, sound, voice texts) given. */
fun resolveSound(
    event: SoundEvent,
    soundUri: String?,
    speech: Boolean,
    sound: Boolean,
    voiceNames: Map<String, String>?
): SoundSettings = SoundSettings.create(event, soundUri, speech, sound, voiceNames)

/** The stored [SoundStates] as a setting of [AppConfig] (the entry "Sound.States"). */
val AppConfig.soundStates: ObjectPreference<SoundStates>
    get() = SoundStates.preference
