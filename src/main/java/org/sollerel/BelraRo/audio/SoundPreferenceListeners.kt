package org.sollerel.BelraRo.audio

import android.view.View
import android.widget.CompoundButton

/**
 * The switch of a [SoundPreference] (kind 6): switches its event on or off as a whole (sound,
 * speech and notification) and hands the new state to the preference's [SoundStateChooser].
 */
class CheckedListener(val kind: Int, val preference: SoundPreference) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val event = preference.settings
        val old = SoundStates.current().stateOf(event)
        // The notification follows the switch too. The sound and speech flags are kept, so
        // switching back on restores them.
        val state = old.copy(enabled = isChecked, notification = isChecked)
        val chooser = preference.stateChooser
        // Without a chooser the state is stored here, and the scheme is not marked as customized.
        if (chooser != null) {
            chooser.onStateChosen(event, state)
        } else {
            SoundStates.store(event, state)
            preference.bindState(state)
        }
    }
}

/** A click on the row of a [SoundPreference] (kind 18): hands it to its [SoundClickHandler]. */
class PreferenceClickListener(val handler: SoundClickHandler, val kind: Int, val preference: SoundPreference) :
    View.OnClickListener {
    override fun onClick(view: View) {
        handler.onSoundClicked(preference)
    }
}

/** The form a text is given to the speech engine in: one phrase, runs of blanks and line breaks as one space. */
object SpeechFormatter {
    @JvmStatic
    fun format(text: String): String = text.trim().replace(Regex("\\s+"), " ")
}
