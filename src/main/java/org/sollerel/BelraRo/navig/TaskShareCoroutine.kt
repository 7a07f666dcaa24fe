/*
 * Shares the current task from a TaskImportController. It counts race turnpoints for a race task
 * or plain waypoints otherwise, and it stops with a message when there are none. Otherwise the
 * user picks from four options: a QR display, an upload, saving under a chosen name, or saving a
 * dated .xctsk file that is offered to other apps through a FileProvider URI. Any other choice
 * does nothing.
 */
package org.sollerel.BelraRo.navig

import android.content.Intent
import androidx.core.content.FileProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.sollerel.BelraRo.R

suspend fun TaskImportController.shareTask() {

    val size = when (taskFormat) {
        TaskType.RaceTask -> TaskManager.competition.turnpoints.size
        else -> TaskManager.toWaypoint.waypoints.size
    }

    // An empty task never reaches the choice dialog.
    if (size == 0) {
        showMessage(activity.getString(R.string.navTaskShareTaskEmpty))
        return
    }

    when (showChoiceDialog(R.string.navTaskShareTaskTitle, R.array.navTaskShareItems)) {
        0 -> {
            activity.startActivity(
                Intent(
                    activity,
                    TaskCompetitionQrDisplay::class.java
                ).apply {
                    // The QR screen gets 1 for a race task and 2 for any other task type.
                    putExtra("taskType", if (taskFormat == TaskType.RaceTask) 1 else 2)

                })
        }

        1 -> uploadTask()

        2 -> askTaskFileName()

        3 -> {
            // Share
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            // The date in the file name follows the device's local calendar day.
            dateFormat.timeZone = TimeZone.getDefault()
            val date = dateFormat.format(Date())

            // Up to 100 names are tried, "task_<date>.xctsk" first, then "task_<date>_1.xctsk"
            // through "_99". The first name that saveTaskFile saves is shared. If all 100 return
            // null, nothing is shared and no message appears.
            for (i in 0..99) {
                val n = String.format(
                    "task_%s%s.xctsk",
                    date,
                    if (i == 0) "" else "_$i"
                )
                val taskFile = saveTaskFile(n, false)
                if (taskFile != null) {
                    // Share the file with other apps
                    val intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(
                            Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(
                                activity,
                                activity.packageName + ".belraro.provider",
                                taskFile
                            )
                        )
                        type = "application/xctsk"
                    }
                    val chooser = Intent.createChooser(
                        intent, activity.getString(R.string.shareAppChooser)
                    )
                    // The chooser starts only if some app can take the send intent; if none can,
                    // the saved file stays and nothing is shown.
                    intent.resolveActivity(activity.packageManager)?.let {
                        activity.startActivity(chooser)
                    }
                    // Stops after the first saved file, whether or not the chooser could start.
                    break
                }
            }
        }
    }
}
