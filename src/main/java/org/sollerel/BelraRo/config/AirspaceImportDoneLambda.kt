/*
 * Runs after an airspace file is imported. It reloads the fragment's file list, then shows an info
 * dialog naming the destination file with a single OK button, but only while the fragment still
 * has an activity that is not finishing.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener

internal class AirspaceImportDoneLambda(
    private val airspaceFiles: AirspaceFilesFragment,
    private val context: Context,
    private val dst: File
) {
    suspend operator fun invoke() {
        val thiz = airspaceFiles
        thiz.reloadFileList()
        val activity = thiz.activity
        // The reload above runs even when this returns, so the list stays current when no dialog
        // can be shown.
        if (activity == null || activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setIcon(android.R.drawable.ic_dialog_info)
        builder.setTitle(R.string.airspaceImportOaTitle)
        builder.setMessage(thiz.getString(R.string.airspaceImportComplete, dst.name))
        builder.setNeutralButton(R.string.dlgOk, DialogClickListener(3))
        builder.show()
    }
}
