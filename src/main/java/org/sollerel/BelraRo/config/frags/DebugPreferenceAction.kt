/*
 * Handles clicks on the testing/debug page's preferences, with the kind given at construction
 * choosing the action and the fragment's context showing the dialogs and toasts. The log branch
 * lists the Log directory and passes the picked file to shareFile, which sends it through the
 * app's FileProvider in a chooser.
 */
package org.sollerel.BelraRo.config.frags

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.Preference
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import java.io.File
import java.util.Date

/**
 * Click actions of the testing/debug page: 0 share a log file, 1 show the last process exits,
 * 2 reprocess the OEM bootstraps, 3 manual takeoff.
 */
class DebugPreferenceAction(private val fragment: TestingDebugFragment, private val kind: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = fragment.requiredContext()
        when (kind) {
            0 -> showLogShareDialog(context)
            1 -> showLastExits(context)
            2 -> {
                // Only the processed set is emptied here, which marks every bootstrap as
                // unprocessed; the toast reports that mark.
                AppConfig.processedBootstraps.set(HashSet())
                Toast.makeText(context.applicationContext, R.string.prefTestingOEMReprocessBootstrapsMarked, Toast.LENGTH_LONG).show()
            }
            3 -> manualTakeoff(context)
        }
        // True reports the click as handled for every kind, including kinds that no branch
        // matches.
        return true
    }

    private fun showLogShareDialog(context: Context) {
        val dir = AppConfig.getDirectory("Log")
        val files = dir.list()
        // A null list is reported as a missing directory and an empty array as an empty one, both
        // with the directory path.
        if (files == null || files.isEmpty()) {
            AlertDialog.Builder(context)
                .setTitle(R.string.dlgErrorTitle)
                .setMessage(context.getString(if (files == null) R.string.prefLogDirectoryDoesNotExist else R.string.prefLogDirectoryEmpty, dir.absolutePath))
                .setNeutralButton(R.string.dlgOk, null)
                .show()
            return
        }
        val names = files.sortedDescending().toTypedArray()
        // The click index reads the same sorted names array that is shown, so the picked row maps
        // to its file.
        AlertDialog.Builder(context)
            .setTitle(R.string.prefLogChooseFile)
            .setItems(names) { _, which -> shareFile(context, File(dir, names[which])) }
            .setNegativeButton(R.string.dlgCancel, null)
            .show()
    }

    private fun showLastExits(context: Context) {
        // Process exit reasons are available only from API 30 (Android 11) on; older systems get a
        // fixed text.
        val text = if (Build.VERSION.SDK_INT < 30) {
            "Requires Android 11"
        } else {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Asks for up to 10 recent exits of this package, where pid 0 means any process; an
            // empty result becomes "No exits recorded".
            am.getHistoricalProcessExitReasons(context.packageName, 0, 10)
                .joinToString("\n\n") { "${Date(it.timestamp)}: reason ${it.reason}, status ${it.status}\n${it.description ?: ""}" }
                .ifEmpty { "No exits recorded" }
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.prefTestingLastExits)
            .setMessage(text)
            .setPositiveButton(R.string.dlgOk, null)
            .show()
    }

    private fun manualTakeoff(context: Context) {
        try {
            // Result codes: 0 means a GPS signal is needed, 1 took off, 2 already flying; any
            // other value shows nothing.
            when (TrackService.fixProcessor.manualTakeoff()) {
                0 -> Toast.makeText(context.applicationContext, R.string.prefTestingManualTakeoffGpsSignalNeeded, Toast.LENGTH_LONG).show()
                1 -> Toast.makeText(context.applicationContext, R.string.prefTestingManualTakeoffTakenOff, Toast.LENGTH_SHORT).show()
                2 -> Toast.makeText(context.applicationContext, R.string.prefTestingManualTakeoffAlreadyflying, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context.applicationContext, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /** Offers [file] to other apps through the app's file provider. */
        @JvmStatic
        fun shareFile(context: Context, file: File) {
            // getUriForFile throws when no provider has this authority or when the file lies
            // outside the provider's configured paths.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".belraro.provider", file)
            val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, file.name))
        }
    }
}
