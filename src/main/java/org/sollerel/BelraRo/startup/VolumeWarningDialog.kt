/*
 * Shows a volume question and suspends until a button answers or the coroutine is cancelled. Yes
 * resumes with false and No with true. With the checkbox ticked, either button stores
 * volumeWarningRemembered, and Yes also saves the current volume.
 */
package org.sollerel.BelraRo.startup

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.suspendCancellableCoroutine
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import kotlin.coroutines.resume
import kotlin.math.roundToInt

internal suspend fun volumeWarningDialog(ctx: Context): Boolean =
    suspendCancellableCoroutine { cont ->
        val cbox = CheckBox(ctx)
        cbox.setText(R.string.dlgDoNotShowAgainAndRemember)

        val lin = LinearLayout(ctx)
        lin.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        lin.orientation = LinearLayout.VERTICAL
        lin.addView(cbox)
        // The padding scales with screen density; at density 2.0 it is 38 px at the sides and 10
        // px at top and bottom.
        val pad: Int = (AppConfig.screenInfo().density * 19).roundToInt()
        val pad2: Int = (AppConfig.screenInfo().density * 5).roundToInt()
        lin.setPadding(pad, pad2, pad, pad2)

        // The message shows 30 to match the 30 s timeout that warnIfVolumeLow puts around this
        // call.
        val volumeAlert = AlertDialog.Builder(ctx)
        // A back press or an outside touch cancels the continuation instead of resuming it, so the
        // caller gets a cancellation rather than a Boolean.
        volumeAlert.setView(lin)
                .setCancelable(true)
                .setOnCancelListener { cont.cancel() }
                .setTitle(R.string.mainVolumeWarningTitle)
                .setMessage(String.format("%s %s", ctx.getString(R.string.mainVolumeWarningMsg, 30L), ctx.getString(R.string.mainVolumeWarningRememberChange2)))
                .setPositiveButton(R.string.mainVolumeWarningYes) { _, _ ->
                    if (cbox.isChecked) {
                        AppConfig.volumeWarningRemembered.value = true
                        // The as? cast gives null when the service is not an AudioManager, and
                        // then no volume is saved.
                        val manager: AudioManager? = ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                        if (manager != null) {
                            AppConfig.savedStreamVolume.value = manager.getStreamVolume(
                                AudioManager.STREAM_MUSIC
                            )
                        }
                    }
                    cont.resume(false)
                }
                .setNegativeButton(R.string.mainVolumeWarningNo) { _, _ ->
                    if (cbox.isChecked) {
                        AppConfig.volumeWarningRemembered.value = true
                    }
                    cont.resume(true)
                }

        val alert = volumeAlert.create()

        // Show the dialog only while the activity is not finishing
        val activity = ctx as? Activity
        // If ctx is not an Activity or the activity is finishing, nothing is shown. The call then
        // stays suspended until it is cancelled, for example by the caller's timeout.
        if (activity != null && !activity.isFinishing) {
            try {
                // Any exception from show is swallowed, which leaves the call suspended as
                // described above.
                alert.show()
            } catch (ex: Exception) {
                // no exception for the user
            }
        }

        // When the waiting coroutine is cancelled, for example by withTimeout, this handler
        // dismisses the dialog so it does not stay on screen.
        cont.invokeOnCancellation {
            alert.dismiss()
        }
    }
