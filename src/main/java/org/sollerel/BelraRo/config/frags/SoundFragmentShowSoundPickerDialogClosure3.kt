/*
 * Watches a custom-text field. After each edit it lists the items whose "{name}" token is missing
 * and shows them as an orange warning in summaryView; once all are present it restores defaultText
 * and the edit field's text color. The OK button is enabled after any edit.
 */
package org.sollerel.BelraRo.config.frags

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import org.sollerel.BelraRo.R

import org.sollerel.BelraRo.config.frags.NameFormatter

class SoundFragmentShowSoundPickerDialogClosure3(
    val items: List<String>,
    val summaryView: TextView,
    val fragment: SoundFragment,
    val defaultText: CharSequence,
    val editText: EditText,
    val okButton: Button,
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        val s = editable?.toString() ?: ""
        // A plain substring test: an empty edit reports every item as missing, and a name repeated
        // in items is listed twice.
        val missingItems = items.filterNot {
            s.contains("{$it}")
        }
        if (missingItems.isNotEmpty()) {
            summaryView.text = fragment.formatResString(
                R.string.prefSoundPlaceholderWarning,
                missingItems.joinToString(", ", transform = NameFormatter(9))
            )
            summaryView.setTextColor(0xFFFF8800.toInt()) // orange
        } else {
            summaryView.text = defaultText
            summaryView.setTextColor(editText.currentTextColor)
        }
        okButton.isEnabled = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
}
