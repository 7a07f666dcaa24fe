package org.sollerel.BelraRo.audio

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech

import java.util.Locale

import org.sollerel.BelraRo.config.AppConfig

/** Whether the text-to-speech engine speaks the display language ([nativeAvailable]) or at least English. */
data class TtsStatus(val nativeAvailable: Boolean, val englishAvailable: Boolean)

/**
 * The spoken output of the sound events: one [TextToSpeech] for the app, speaking in the display
 * language (English when the engine lacks it) at the speed and pitch of the sound settings.
 */
object SpeechOutput {
    private var tts: TextToSpeech? = null
    /**
     * False until onInit reports success. shutdown resets it.
     */
    private var ready = false
    /**
     * Texts asked for before the engine was ready, in the order they were asked.
     */
    private val pending = mutableListOf<String>()

    /** Starts the engine (once); texts spoken before it is ready are spoken when it is. */
    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        // One engine per process. Later calls do nothing until shutdown.
        if (tts != null) return
        // The application context is used so the engine holds no activity.
        tts = TextToSpeech(context.applicationContext) { status -> onInit(status) }
    }

    @Synchronized
    private fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        if (!ready) return
        // Copied before clearing, so the loop works on a fixed list.
        val queued = pending.toList()
        pending.clear()
        for (text in queued) speakNow(text)
    }

    /** Stops and releases the engine. */
    @JvmStatic
    @Synchronized
    fun shutdown() {
        tts?.shutdown()
        tts = null
        ready = false
        pending.clear()
    }

    /** What the engine can speak; null while it is not running. */
    @JvmStatic
    @Synchronized
    fun status(): TtsStatus? {
        val t = tts
        if (t == null || !ready) return null
        // LANG_AVAILABLE and the higher results mean usable. Negative results mean missing data or
        // an unsupported language.
        val native = t.isLanguageAvailable(AppConfig.currentLocale()) >= TextToSpeech.LANG_AVAILABLE
        val english = t.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE
        return TtsStatus(native, english)
    }

    /** Whether the engine speaks the display language (set when the language changes, see [setLocale]). */
    @JvmField
    var localeSupported = false

    /** Whether the engine speaks at all: the display language or, failing it, English. */
    @JvmField
    var available = false

    /** Makes [locale] the language of the engine; false when the engine is not running or lacks it. */
    @JvmStatic
    @Synchronized
    fun setLocale(locale: Locale): Boolean {
        val t = tts
        if (t == null || !ready) return false
        // Checked first, so a language the engine lacks doesn't replace the current one.
        if (t.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) return false
        return t.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE
    }

    /** Gives the engine the speed and pitch of the sound settings. */
    @JvmStatic
    @Synchronized
    fun update() {
        val t = tts ?: return
        t.setSpeechRate((AppConfig.ttsSpeed.get() as Number).toFloat() / 100f)
        t.setPitch((AppConfig.ttsPitch.get() as Number).toFloat() / 100f)
    }

    /** Speaks [text] after what is being spoken. */
    @JvmStatic
    @Synchronized
    fun speak(context: Context, text: String) {
        // Empty texts are dropped, and the engine is not started for them.
        if (text.isEmpty()) return
        start(context)
        // Queued texts are spoken in order once the engine reports success.
        if (ready) speakNow(text) else pending += text
    }

    /**
     * Runs with the lock held, called from speak or onInit.
     */
    private fun speakNow(text: String) {
        val t = tts ?: return
        val locale = AppConfig.currentLocale()
        // Language, speed and pitch are read again for each text, so changed settings apply to the
        // next text.
        t.language = if (t.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) locale else Locale.ENGLISH
        t.setSpeechRate((AppConfig.ttsSpeed.get() as Number).toFloat() / 100f)
        t.setPitch((AppConfig.ttsPitch.get() as Number).toFloat() / 100f)
        val params = Bundle()
        // Percent to 0..1: 100 is full volume.
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, (AppConfig.soundVolume.get() as Number).toFloat() / 100f)
        // QUEUE_ADD, so a new text doesn't cut off the one being spoken.
        t.speak(text, TextToSpeech.QUEUE_ADD, params, "sound-event")
    }
}
