/*
 * Wires the export and import entries of the shared-configuration screen: export calls
 * exportConfig with the host activity, and import opens the system document picker and passes the
 * chosen file's URI to importConfig.
 */
package org.sollerel.BelraRo.config.frags

import android.app.Activity
import android.content.Intent

import androidx.preference.Preference

import org.sollerel.BelraRo.R

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class ShareconfigFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_shareconfig, rootKey)
        findPreference<Preference>("_exportConfig")!!.setOnPreferenceClickListener {
            exportConfig(activity)
            true
        }
        findPreference<Preference>("_importConfig")!!.setOnPreferenceClickListener {
            val importIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            importIntent.addCategory(Intent.CATEGORY_OPENABLE)
            importIntent.type = "*/*"
            configPickerLauncher.launch(importIntent)
            true
        }
    }

    /**
     * Registered in a property initializer, as registerForActivityResult must run before the
     * fragment is created; a cancelled pick or a missing URI does nothing.
     */
    val configPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val uri = it.data?.data ?: return@registerForActivityResult
            importConfig(uri, activity)
        }
    }

}
