package org.sollerel.BelraRo.config.frags

import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

/**
 * The Maverick page's SDK key: a click edits the custom EVS SDK key (empty = the built-in one);
 * a returning activity result refreshes the page.
 */
class SdkKeyHandler(private val fragment: MaverickFragment) :
    Preference.OnPreferenceClickListener, ActivityResultCallback<ActivityResult> {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val input = EditText(fragment.requireContext())
        input.setText(AppConfig.maverickSdkKey.get())
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(preference.title)
            .setView(input)
            .setPositiveButton(R.string.dlgOk) { _, _ ->
                AppConfig.maverickSdkKey.set(input.text.toString().trim())
                // The page is refreshed only after OK, with the key trimmed. An empty key falls
                // back to the built-in one.
                fragment.updateStatus()
            }
            .setNegativeButton(R.string.dlgCancel, null)
            .show()
        return true
    }

    override fun onActivityResult(result: ActivityResult) {
        // Result code and data are ignored, so any return refreshes, cancel included.
        fragment.updateStatus()
    }
}
