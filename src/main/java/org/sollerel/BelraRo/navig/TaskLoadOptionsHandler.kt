/*
 * Shows a choice dialog of task sources and starts the matching import path. Items 0 and 1 hand
 * off to activity-result launchers, item 2 launches the code-input flow as a coroutine kept in
 * job, and item 3 lists local task files.
 */
package org.sollerel.BelraRo.navig

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickHandler
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.navig.qrvision.BarcodeCaptureActivity

internal suspend fun TaskImportController.loadTaskOptions() {
    when (showChoiceDialog(R.string.navTaskLoadTaskTitle, R.array.navTaskLoadItems)) {
        // Item 0 opens the barcode capture screen through fileLauncher, with request extra 1.
        0 -> fileLauncher.launch(Intent(activity, BarcodeCaptureActivity::class.java).putExtra("request", 1))
        1 -> {
            // Item 1 asks the system for any openable image via cameraLauncher.
            val i = Intent()
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setAction(Intent.ACTION_GET_CONTENT)
            cameraLauncher.launch(i)
        }

        // Storing the coroutine in job leaves a handle to it on the controller.
        2 -> job = launch(Dispatchers.Main) { showTaskCodeInput() }
        3 -> {
            val d = AppConfig.subDir("Tasks")
            // Only names ending in .xctsk in any letter case are kept. If the directory cannot be
            // listed, list returns null and no dialog appears. An empty list still shows the
            // dialog with no items.
            val files = d.list { _: File?, name: String -> name.lowercase().endsWith(".xctsk") }?.toMutableList() ?: return
            // Sorting makes the shown names alphabetical, and names is that same order, so
            // FileSelectListener maps a tapped index to the right file.
            files.sort()
            val names = files.toTypedArray()
            val dlg = AlertDialog.Builder(activity)
            dlg.setTitle(R.string.navCompImportFile)
            dlg.setItems(names, FileSelectListener(d, names, this, 0))
            dlg.setNegativeButton(R.string.dlgCancel, DialogButtonListener(0))
            // The neutral button hands control to DialogClickHandler with this controller.
            dlg.setNeutralButton(R.string.dlgOther, DialogClickHandler(9, this))
            dlg.create().show()

        }
    }
}
