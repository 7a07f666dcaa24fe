/*
 * Shows the exception text in an alert with only an OK button after a failed airspace import.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener

internal fun AirspaceFilesFragment.showImportErrorDialog(context: Context, e: Exception) {
    // When the fragment has no activity, the comparison gives null rather than false, so no dialog
    // is shown.
    if (activity?.isFinishing == false) {
        AlertDialog.Builder(context).apply {
            setIcon(android.R.drawable.ic_dialog_info)
            setTitle(R.string.airspaceImportOaTitle)
            setMessage(e.toString())
            setPositiveButton(R.string.dlgOk, DialogClickListener(4))
            show()
        }
    }
}
