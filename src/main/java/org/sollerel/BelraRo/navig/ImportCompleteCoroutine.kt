/*
 * Refreshes the activity's file list so the imported file appears, then shows an info dialog
 * naming the destination file and returns it.
 */
package org.sollerel.BelraRo.navig

import androidx.appcompat.app.AlertDialog
import java.io.File
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener

suspend fun importCompleteCoroutine(activity: WaypointsActivity, dst: File): AlertDialog {
    // Reloaded before the dialog, so the list behind the dialog already contains dst.
    activity._fragFiles.reloadFiles()

    val builder = AlertDialog.Builder(activity)
    builder.setIcon(android.R.drawable.ic_dialog_info)
    builder.setTitle(R.string.wptActionImportTitle)
    builder.setMessage(
        activity.getString(R.string.wptActionImportComplete, dst.name)
    )
    builder.setNeutralButton(R.string.dlgOk, DialogClickListener(28))
    return builder.show()
}
