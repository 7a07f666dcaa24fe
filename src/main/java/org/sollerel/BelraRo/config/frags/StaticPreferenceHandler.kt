package org.sollerel.BelraRo.config.frags

import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.preference.Preference
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.events.DebugFlags
import org.sollerel.BelraRo.events.FlightEventType

/**
 * Actions of the extra page that need no fragment: on change 8 speak the entered text,
 * 9 speak the entered abbreviations; on click 10 delete the attestation key, 11 fire a testing event.
 */
class StaticPreferenceHandler(private val kind: Int) :
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val text = newValue?.toString().orEmpty()
        // Empty input is not spoken. Other kinds accept the change and do nothing else.
        if (text.isNotEmpty() && (kind == 8 || kind == 9)) speak(text)
        // Always accepts, so the new value is stored.
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // The application context keeps the toast from holding on to the settings activity.
        val context = preference.context.applicationContext
        when (kind) {
            // The toast text follows deleteKey's result: true means a key was removed.
            10 -> Toast.makeText(context, if (KeyAttestation.deleteKey()) "Attestation key deleted" else "No attestation key", Toast.LENGTH_LONG).show()
            11 -> DebugFlags.fire(FlightEventType.DEBUG, true)
        }
        return true
    }

    companion object {
        private var tts: TextToSpeech? = null

        /** Speaks [text] with the system text-to-speech engine. */
        @JvmStatic
        fun speak(text: String) {
            // An engine that has already initialised is reused. QUEUE_FLUSH drops anything still
            // being spoken.
            val current = tts
            if (current != null) {
                current.speak(text, TextToSpeech.QUEUE_FLUSH, null, "devel")
                return
            }
            // created is declared first so the init callback can refer to its own engine. tts is
            // set only on SUCCESS, so a failed engine is not kept and the next call tries again.
            // Until then, each call creates its own engine.
            var created: TextToSpeech? = null
            created = TextToSpeech(AppConfig.getContext()) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    tts = created
                    created?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "devel")
                }
            }
        }
    }
}
