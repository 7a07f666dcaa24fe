/*
 * Handles taps on the About page's preferences, choosing the action by kind. Kind 0 shows device
 * info, kind 1 counts taps toward a hidden bootstrap link, and kind 2 shows the changelog. Any
 * other kind opens the storage root in a viewer. The tap counter and first-tap time live in the
 * fragment, so they persist across clicks. showQrDialog draws the QR bitmap through QrCodes at the
 * screen's shorter side. It can add a Check button that runs the device check and reports the
 * result in a toast. Every click is reported as handled.
 */
package org.sollerel.BelraRo.config.frags

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import java.net.URLEncoder
import org.sollerel.BelraRo.ChangeLog
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.QrCodes
import org.sollerel.BelraRo.rest.launchCheckRequest

/**
 * Clicks on the About page: 0 version (device info with an ANDROID_ID QR code),
 * 1 Pro text (more than ten taps within ten seconds: bootstrap-signer link QR with a "Check"
 * button that runs the device check), 2 changelog, 3 data directory (opens the Files app).
 */
class AboutClickListener(val fragment: AboutFragment, val kind: Int) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = fragment.requireContext()
        when (kind) {
            0 -> {
                val androidId = AppConfig.androidId
                val text = String.format(
                    "Device: %s\nProduct: %s\nHW: %s\nANDROID_ID: %s",
                    Build.DEVICE, Build.PRODUCT, Build.HARDWARE, androidId
                )
                // The QR code carries only the ANDROID_ID; the dialog text adds device, product
                // and hardware names.
                showQrDialog(androidId, text, false)
            }
            1 -> {
                // The ten-second window starts at the first tap of a series, not at the latest
                // tap.
                if (fragment.lastUpdateTime == 0L) {
                    fragment.lastUpdateTime = SystemClock.elapsedRealtime()
                }
                // Pre-increment means the eleventh tap counts. With the first tap at 0 ms and the
                // eleventh at 9000 ms, the link dialog shows and both values reset, so a new
                // series starts.
                if (++fragment.pendingVersionCode > 10 && SystemClock.elapsedRealtime() - fragment.lastUpdateTime < 10000L) {
                    fragment.pendingVersionCode = 0
                    fragment.lastUpdateTime = 0L
                    val url = String.format(
                        "%sadd?kind=air3d10&device=%s&android_id=%s",
                        AppConfig.getBootstrapSignerUrl(),
                        URLEncoder.encode(Build.DEVICE, "utf-8"),
                        URLEncoder.encode(AppConfig.androidId, "utf-8")
                    )
                    showQrDialog(url, url, true)
                }
                // Eleven or more taps spread over ten seconds or longer reset the series without
                // showing anything.
                if (fragment.pendingVersionCode > 10) {
                    fragment.pendingVersionCode = 0
                    fragment.lastUpdateTime = 0L
                }
            }
            2 -> {
                val text = StringBuilder()
                for (entry in ChangeLog.entries(context)) {
                    text.append(entry.title).append('\n')
                    // Each changelog entry becomes its title, one bulleted line per item, and an
                    // empty line.
                    for (item in entry.items) text.append(" \u2022 ").append(item).append('\n')
                    text.append('\n')
                }
                AlertDialog.Builder(context)
                    .setTitle(preference.title)
                    .setMessage(text.toString())
                    .setPositiveButton(R.string.dlgOk, null)
                    .show()
            }
            else -> {
                try {
                    val uri = Uri.parse("content://com.android.externalstorage.documents/root/primary")
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show()
                }
            }
        }
        return true
    }

    fun showQrDialog(code: String, text: String, withCheck: Boolean) {
        val context = fragment.requireContext()
        val view = fragment.layoutInflater.inflate(R.layout.image_dialog, null)
        val metrics = context.resources.displayMetrics
        view.findViewById<ImageView>(R.id.selectedImage)!!
            .setImageBitmap(QrCodes.create(code, Math.min(metrics.widthPixels, metrics.heightPixels)))
        view.findViewById<TextView>(R.id.textBottom)!!.text = text
        val builder = AlertDialog.Builder(context)
            .setView(view)
            .setNegativeButton(R.string.dlgClose, null)
        if (withCheck) {
            // The check result arrives in a callback, and the toast uses the dialog's context
            // captured here.
            builder.setPositiveButton("Check") { _, _ ->
                launchCheckRequest { ok ->
                    Toast.makeText(
                        context,
                        if (ok) R.string.prefDeviceCheckOk else R.string.prefDeviceCheckFailed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        builder.show()
    }
}
