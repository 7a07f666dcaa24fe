package org.sollerel.BelraRo.live

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * Enables a dialog's OK button only while its input is filled in.
 * kind 0, 1: the FLARM edit dialog (owner = its binding, target = the dialog): FLARM id and name both set;
 * other kinds: a single text field (owner = the OK button or the dialog): the field is not blank.
 */
class ValidationWatcher(private val owner: Any, private val kind: Int, private val target: Any?) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0, 1 -> {
                val binding = owner as LivetrackFlarmEditDlgBinding
                // Both fields must have text other than whitespace.
                val ok = (binding.flarmId as EditText).text.isNotBlank() && (binding.name as EditText).text.isNotBlank()
                (target as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = ok
            }
            else -> {
                // The owner is either the dialog, whose positive button is toggled, or the button
                // itself.
                val button = if (owner is AlertDialog) owner.getButton(AlertDialog.BUTTON_POSITIVE) else owner as Button
                button?.isEnabled = !s.isNullOrBlank()
            }
        }
    }

    /**
     * Only the text after each change is checked.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
