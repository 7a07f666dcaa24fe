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
    private var ready = false
    private val pending = mutableListOf<String>()

    /** Starts the engine (once); texts spoken before it is ready are spoken when it is. */
    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        if (tts != null) return
        tts = TextToSpeech(context.applicationContext) { status -> onInit(status) }
    }

    @Synchronized
    private fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        if (!ready) return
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
        val native = t.isLanguageAvailable(AppConfig.currentLocale()) >= TextToSpeech.LANG_AVAILABLE
        val english = t.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE
        return TtsStatus(native, english)
    }

    /** Speaks [text] after what is being spoken. */
    @JvmStatic
    @Synchronized
    fun speak(context: Context, text: String) {
        if (text.isEmpty()) return
        start(context)
        if (ready) speakNow(text) else pending += text
    }

    private fun speakNow(text: String) {
        val t = tts ?: return
        val locale = AppConfig.currentLocale()
        t.language = if (t.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) locale else Locale.ENGLISH
        t.setSpeechRate((AppConfig.ttsSpeed.get() as Number).toFloat() / 100f)
        t.setPitch((AppConfig.ttsPitch.get() as Number).toFloat() / 100f)
        val params = Bundle()
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, (AppConfig.soundVolume.get() as Number).toFloat() / 100f)
        t.speak(text, TextToSpeech.QUEUE_ADD, params, "sound-event")
    }
}
