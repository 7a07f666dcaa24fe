/*
 * Shows and returns an error dialog with the given message, titled dlgErrorTitle, whose OK button
 * uses DialogButtonListener(1).
 */
package org.sollerel.BelraRo.navig

import android.app.AlertDialog
import org.sollerel.BelraRo.R

internal suspend fun TaskImportController.showErrorDialog(err: String): AlertDialog {
    return android.app.AlertDialog.Builder(activity)
        .setTitle(R.string.dlgErrorTitle)
        .setMessage(err)
        .setPositiveButton(R.string.dlgOk, DialogButtonListener(1))
        .show()
}
