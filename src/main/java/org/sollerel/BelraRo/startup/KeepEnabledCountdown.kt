/*
 * Counts down on a dialog button once per second, then dismisses the dialog and signals
 * dlgFinished with one Unit.
 */
package org.sollerel.BelraRo.startup

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

suspend fun keepEnabledCountdown(dlg: AlertDialog, btn: Button, dlgFinished: Channel<Unit>, sa: StartupActivity) {
    val time = if (AppConfig.shortLivetrackCountdown.value) 5 else 15
    for (i in time downTo 1) {
        // Stops early once the dialog is closed; the dismiss and the signal below still run either
        // way.
        if (!dlg.isShowing) {
            break
        }
        btn.text = sa.resources.getString(R.string.startupLivetrackKeepEnabled, i)
        delay(1000)
    }
    try {
        dlg.dismiss()
    } catch (e: IllegalArgumentException) { /* ignore */ }
    dlgFinished.send(Unit)
}
