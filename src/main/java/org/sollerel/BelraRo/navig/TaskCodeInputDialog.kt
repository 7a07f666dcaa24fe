/*
 * Asks the user for a task code in a dialog, then downloads it. The coroutine suspends inside
 * suspendCoroutine until one of the listeners holding the continuation resumes it with a code or
 * null. The download then runs on the IO dispatcher through fetchTaskCode.
 */
package org.sollerel.BelraRo.navig

import android.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.CallbackClickListener
import org.sollerel.BelraRo.config.GenericDialogClickListener
import org.sollerel.BelraRo.live.ValidationWatcher

internal suspend fun TaskImportController.showTaskCodeInput() {
    val taskCode = suspendCoroutine<String?> { cont ->
        val view = activity.layoutInflater.inflate(R.layout.taskcode_download, null, false)
        val input = view.findViewById<EditText>(R.id.input)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.input))
        val binding = input
        // Cancel, back-press cancel and the download button all receive cont, so whichever fires
        // decides the value of taskCode.
        AlertDialog.Builder(activity)
            .setNegativeButton(R.string.dlgCancel, CallbackClickListener(10, cont))
            .setOnCancelListener(CancelContinuationListener(2, cont))
            .setPositiveButton(R.string.dlgDownload, GenericDialogClickListener(cont, binding, 2))
            .setTitle(R.string.navCompLoadTaskCode)
            .setMessage(R.string.navCompLoadTaskCodeMsg)
            .setView(view as LinearLayout)
            .create()
            .run {
                // The dialog must be shown before getButton, because AlertDialog creates its
                // buttons only when shown.
                show()
                getButton(AlertDialog.BUTTON_POSITIVE).let { okButton ->
                    okButton.isEnabled = false
                    binding.addTextChangedListener(ValidationWatcher(okButton, 2, binding))

                }
            }
    }
    // A null result skips the download entirely.
    if (taskCode != null)
        withContext(Dispatchers.IO) {
            fetchTaskCode(taskCode)
        }
}
