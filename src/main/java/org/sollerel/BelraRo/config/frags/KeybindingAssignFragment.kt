/*
 * Dialog that stores the next key press as the binding of one MapKeyAction, read by ordinal from
 * KB_ACTION_KEY. initModifiers must run before the dialog is created for the old binding to appear
 * in the message. The key listener writes a short or long binding and closes; the neutral button
 * clears it.
 */
package org.sollerel.BelraRo.config.frags

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.MapKeyAction

/**
 * Key-capture dialog of the key bindings page: the next key pressed (a long press adds
 * [KeyNames.LONG_PRESS]) becomes the binding of the action in [KB_ACTION_KEY].
 */
class KeybindingAssignFragment : DialogFragment() {
    /** The binding when the dialog opened (shown until a key is pressed). */
    var current: Int? = null

    fun initModifiers(binding: Int?) {
        current = binding
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The stored int is an index into MapKeyAction.values(), so it must be in range or this
        // line throws.
        val action = MapKeyAction.values()[args.getInt(KB_ACTION_KEY)]
        val title = args.getString(KB_DISPLAY_NAME_KEY) ?: action.title
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(getString(R.string.prefKeyPress) + "\n" + KeyNames.describe(current))
            .setNeutralButton(R.string.prefKeyClear) { _, _ -> AppConfig.setKeyBinding(action, null) }
            .setNegativeButton(R.string.dlgCancel, null)
            .create()
        dialog.setOnKeyListener { d, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
            when {
                event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0 -> {
                    // A first down event only starts tracking; the binding is written on the long
                    // press or on release, never here.
                    event.startTracking()
                    true
                }
                event.action == KeyEvent.ACTION_DOWN && event.isLongPress -> {
                    AppConfig.setKeyBinding(action, keyCode or KeyNames.LONG_PRESS)
                    d.dismiss()
                    true
                }
                event.action == KeyEvent.ACTION_UP && !event.isCanceled -> {
                    // Hold time decides the binding. For example, with a 500 ms long-press
                    // timeout, a key held 300 ms binds plainly and one held 800 ms gets LONG_PRESS
                    // added.
                    if (event.eventTime - event.downTime < android.view.ViewConfiguration.getLongPressTimeout()) {
                        AppConfig.setKeyBinding(action, keyCode)
                    } else {
                        AppConfig.setKeyBinding(action, keyCode or KeyNames.LONG_PRESS)
                    }
                    d.dismiss()
                    true
                }
                else -> true
            }
        }
        return dialog
    }

    companion object {
        const val KB_ACTION_KEY = "kb_action"
        const val KB_DISPLAY_NAME_KEY = "kb_display_name"
    }
}
