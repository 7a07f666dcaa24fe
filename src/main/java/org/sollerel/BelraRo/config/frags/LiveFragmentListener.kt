/*
 * Acts as click and change listener for the live page's SafeSky preferences, with the kind given
 * at construction choosing the action. Branches that change a SafeSky setting write it to
 * AppConfig first and then call the fragment's updateStatus, so the page shows the new state.
 */
package org.sollerel.BelraRo.config.frags

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

/**
 * Listeners of the live page: 0 open the SafeSky terms (click), 1 SafeSky on/off (change),
 * 2 edit the SafeSky address (click).
 */
class LiveFragmentListener(private val fragment: LiveFragment, private val kind: Int) :
    Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = fragment.requireContext()
        when (kind) {
            0 -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SAFESKY_TERMS_URL)))
            2 -> {
                val input = EditText(context)
                input.setText(AppConfig.safeskyAddress.get())
                AlertDialog.Builder(context)
                    .setTitle(preference.title)
                    .setView(input)
                    .setPositiveButton(R.string.dlgOk) { _, _ ->
                        AppConfig.safeskyAddress.set(input.text.toString().trim())
                        fragment.updateStatus()
                    }
                    .setNegativeButton(R.string.dlgCancel, null)
                    .show()
            }
        }
        return true
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (kind == 1) {
            // Only a Boolean true enables SafeSky; any other value, null included, disables it.
            // Returning true lets the preference keep its new value.
            AppConfig.safeskyEnabled.set(newValue == true)
            fragment.updateStatus()
        }
        return true
    }

    companion object {
        const val SAFESKY_TERMS_URL = "https://safesky.example/terms"
    }
}
