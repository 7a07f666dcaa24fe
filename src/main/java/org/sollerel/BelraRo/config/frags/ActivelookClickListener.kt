/*
 * Handles taps on the ActiveLook page by kind. Kind 0 leaves for the companion app or its store
 * listing. Kinds 2 and 3 start the glasses scan and the page designer activities. Any other kind
 * asks for confirmation first. It then clears the stored glasses id, name, info and old-firmware
 * flag and refreshes the page's summaries. Every click is reported as handled.
 */
package org.sollerel.BelraRo.config.frags

import org.sollerel.BelraRo.activelook.GlassDesignerActivity
import org.sollerel.BelraRo.activelook.GlassScanActivity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

/**
 * Clicks on the ActiveLook page: 0 old firmware (opens the ActiveLook app, or its store page,
 * and leaves this app), 1 reset (after confirmation forgets the registered glasses), 2 device (the
 * glasses scan), 3 designer (the glass page designer).
 */
class ActivelookClickListener(val fragment: ActivelookFragment, val kind: Int) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val activity = fragment.requireActivity()
        when (kind) {
            0 -> {
                try {
                    val launchIntent = activity.packageManager.getLaunchIntentForPackage("com.microoled.activelook.mobile")
                    // Without the app installed, getLaunchIntentForPackage gives null and the
                    // intent falls back to a market URI for a store app to handle.
                    val intent = launchIntent
                        ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.microoled.activelook.mobile"))
                    // The app is closed before the other app is started from the same activity.
                    BaseActivity.closeApp(activity, true)
                    // If no activity can handle the intent, the exception is caught below and
                    // nothing further happens.
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
            2 -> activity.startActivity(Intent(activity, GlassScanActivity::class.java))
            3 -> activity.startActivity(Intent(activity, GlassDesignerActivity::class.java))
            else -> {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.prefActiveLookReset)
                    .setMessage(R.string.prefActiveLookResetDlgMessage)
                    .setPositiveButton(R.string.prefActiveLookResetDlgBtn) { _, _ ->
                        AppConfig.activeLookDeviceId.set("", false)
                        AppConfig.deviceName.set("", false)
                        AppConfig.deviceInfo.set("", false)
                        AppConfig.oldFirmware.set(false, false)
                        fragment.updateSummaries()
                    }
                    .setNegativeButton(R.string.dlgCancel, null)
                    .show()
            }
        }
        // True marks the click as consumed, so the preference's own click handling does not run as
        // well.
        return true
    }
}
