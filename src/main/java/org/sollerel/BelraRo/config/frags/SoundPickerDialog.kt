/*
 * Builds the picker's view in code, seeds the fragment's shared fields from the event's stored
 * state, and wires the switches, file buttons, text editor and preview to those fields. The
 * controls runnable keeps the rows and the summary in step with the two switches. The OK handler
 * copies the stored state with the current switch values, file URI and own texts. The dismiss
 * listener clears the shared fields so they do not outlive the dialog.
 */
package org.sollerel.BelraRo.config.frags

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.audio.SoundEvent
import org.sollerel.BelraRo.audio.SoundPreference
import org.sollerel.BelraRo.audio.SoundSettings
import org.sollerel.BelraRo.audio.SoundStates
import org.sollerel.BelraRo.config.AppConfig

/**
 * The sound picker of one sound event ([preference]) of [fragment]: play a sound or not (the built-in
 * one, or a sound file picked with [SoundFragment.pickSoundLauncher]), read the text aloud or not,
 * and the text itself (own text for the display language, placeholders `{tag}` kept), with a preview.
 * OK hands the new state to the preference's state chooser. The choice in progress is held in the
 * fragment ([SoundFragment.sound], soundUri, defaultSwitch, readAloudSwitch, customValues, summaryView),
 * where the file picker's result arrives.
 */
class SoundPickerDialog(val fragment: SoundFragment, val preference: SoundPreference) {

    fun show() {
        val context = fragment.requiredContext()
        val event = preference.settings
        val state = SoundStates.current().stateOf(event)
        val lang = AppConfig.languageCode()
        // The 16 dp padding converted to pixels. For example, at density 2.0 it is 32 px, and the
        // top padding is half of that.
        val pad = (16 * context.resources.displayMetrics.density).toInt()

        fragment.sound = event
        // A null stored URI means no file is chosen, so the built-in sound is used.
        fragment.soundUri = state.soundUri?.let { android.net.Uri.parse(it) }
        // This is a copy, so edits change the stored state only when OK is pressed. With no stored
        // texts it starts as an empty map.
        fragment.customValues = LinkedHashMap(state.voiceNames ?: emptyMap())

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad / 2, pad, 0)

        val summary = TextView(context)
        root.addView(summary)
        // Registered in the fragment so that updateSummary can write into this view.
        fragment.summaryView = summary

        val soundSwitch = SwitchCompat(context)
        soundSwitch.setText(R.string.soundPickerPlaySound)
        soundSwitch.isChecked = state.sound
        root.addView(soundSwitch)
        fragment.defaultSwitch = soundSwitch

        val fileRow = LinearLayout(context)
        val choose = Button(context)
        choose.setText(R.string.soundPickerChooseFile)
        choose.setOnClickListener { fragment.pickSoundLauncher.launch("audio/*") }
        val clear = Button(context)
        clear.setText(R.string.soundPickerBuiltIn)
        // Dropping the URI goes back to the built-in sound, and the summary is redrawn to show it.
        clear.setOnClickListener {
            fragment.soundUri = null
            fragment.updateSummary(event)
        }
        fileRow.addView(choose)
        fileRow.addView(clear)
        root.addView(fileRow)

        val readAloud = SwitchCompat(context)
        readAloud.setText(R.string.prefSoundReadAloud)
        readAloud.isChecked = state.speech
        root.addView(readAloud)
        fragment.readAloudSwitch = readAloud

        val textRow = LinearLayout(context)
        val customText = TextView(context)
        // Width 0 with weight 1 gives the text all of the row's free width and leaves the edit
        // button at its natural size.
        customText.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        val editButton = ImageButton(context)
        editButton.setImageResource(R.drawable.action_edit)
        textRow.addView(customText)
        textRow.addView(editButton)
        root.addView(textRow)
        // Passes a fresh EditText that is never added to a layout; only customText is shown in the
        // row.
        SoundFragment.bindText(event, customText, EditText(context), fragment, lang)
        editButton.setOnClickListener { editText(context, event, customText, lang) }

        val previewRow = LinearLayout(context)
        val preview = Button(context)
        preview.setText(R.string.soundPickerPreview)
        val playing = ImageView(context)
        playing.setImageResource(R.drawable.volume_high)
        playing.visibility = View.INVISIBLE
        previewRow.addView(preview)
        previewRow.addView(playing)
        root.addView(previewRow)
        preview.setOnClickListener {
            // The preview uses the unsaved controls, so it plays what OK would store. An empty
            // customValues map is passed as null.
            val chosen = SoundSettings.create(
                event, fragment.soundUri?.toString(), readAloud.isChecked, soundSwitch.isChecked,
                fragment.customValues.ifEmpty { null }
            )
            var updates: SoundFragmentShowSoundPickerDialogClosure10? = null
            val task = PreviewPlayback(context, chosen, Runnable { updates?.postUpdate() })
            updates = SoundFragmentShowSoundPickerDialogClosure10(preview, task, playing)
            task.start()
        }

        val controls = Runnable {
            val textVisible = if (readAloud.isChecked) View.VISIBLE else View.GONE
            textRow.visibility = textVisible
            fileRow.visibility = if (soundSwitch.isChecked) View.VISIBLE else View.GONE
            fragment.updateSummary(event)
        }
        soundSwitch.setOnCheckedChangeListener { _, _ -> controls.run() }
        readAloud.setOnCheckedChangeListener { _, _ -> controls.run() }
        // Runs once up front so the rows' visibility and the summary match the stored switches
        // before any change.
        controls.run()

        // The title falls back to the speech text when the event's display text is empty.
        AlertDialog.Builder(context)
            .setTitle(preference.settings.texts.let { it.textFor(it.event.textId).ifEmpty { it.textFor(it.event.speechTextId) } })
            .setView(root)
            .setPositiveButton(R.string.dlgOk) { _, _ ->
                val newState = state.copy(
                    sound = soundSwitch.isChecked,
                    speech = readAloud.isChecked,
                    soundUri = fragment.soundUri?.toString(),
                    voiceNames = fragment.customValues.ifEmpty { null }?.let { LinkedHashMap(it) }
                )
                // The new state holds a fresh copy of customValues, or null when it is empty. A
                // state chooser, when present, decides what happens to it; otherwise the state is
                // stored directly and the preference is rebound to show it.
                val chooser = preference.stateChooser
                if (chooser != null) chooser.onStateChosen(event, newState)
                else {
                    SoundStates.store(event, newState)
                    preference.bindState(newState)
                }
            }
            .setNegativeButton(R.string.dlgCancel, null)
            .setOnDismissListener {
                // The dismiss listener runs after OK and after Cancel alike, so the fields are
                // always reset when the dialog closes.
                fragment.summaryView = null
                fragment.defaultSwitch = null
                fragment.readAloudSwitch = null
                fragment.sound = null
            }
            .show()
    }

    /** The editor of the spoken text in the display language [lang]; warns of placeholders the text lost. */
    private fun editText(context: Context, event: SoundEvent, customText: TextView, lang: String) {
        val edit = EditText(context)
        SoundFragment.bindText(event, customText, edit, fragment, lang)
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        box.setPadding(pad, pad / 2, pad, 0)
        val example = TextView(context)
        // The example line shows the current template with each placeholder filled by its example
        // value.
        val template = edit.text.toString()
        val exampleText = SoundFragment.applyPlaceholders(event, context, template)
        example.text = exampleText
        box.addView(example)
        box.addView(edit)
        val dialog = AlertDialog.Builder(context)
            .setView(box)
            .setPositiveButton(R.string.dlgOk) { _, _ ->
                val text = edit.text.toString()
                val defaultText = event.speech().render(event.customTextRes() ?: event.defaultTextRes())
                // A text that is empty or equal to the rendered default removes the entry for
                // lang, so the default is spoken. For example, typing the default text back in
                // deletes the own text instead of storing a copy of it.
                if (text.isEmpty() || text == defaultText) fragment.customValues.remove(lang)
                else fragment.customValues[lang] = text
                // Rebinding refreshes the row label with the saved or default text.
                SoundFragment.bindText(event, customText, edit, fragment, lang)
                fragment.updateSummary(event)
            }
            .setNegativeButton(R.string.dlgCancel, null)
            .show()
        // The button exists only once show() has run, which is why it is fetched here. The text
        // watcher gets it together with the placeholder names, the example view and the example
        // text.
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        edit.addTextChangedListener(
            SoundFragmentShowSoundPickerDialogClosure3(event.placeholderNames(), example, fragment, exampleText, edit, ok)
        )
    }
}
