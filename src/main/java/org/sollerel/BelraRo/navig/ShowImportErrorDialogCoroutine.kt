/*
 * Shows and returns an info-icon dialog titled wptActionImportTitle with the exception's toString
 * text and a neutral OK button bound to DialogClickListener(29).
 */
package org.sollerel.BelraRo.navig

import androidx.appcompat.app.AlertDialog
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener

internal suspend fun showImportErrorDialog(activity: WaypointsActivity, e: Exception): AlertDialog {
    return AlertDialog.Builder(activity)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.wptActionImportTitle)
        .setMessage(e.toString())
        .setNeutralButton(R.string.dlgOk, DialogClickListener(29))
        .show()

}
