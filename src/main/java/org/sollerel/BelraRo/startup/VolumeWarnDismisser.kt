/*
 * Callback that dismisses the volume warning dialog, ignoring its throwable argument and any
 * exception raised by the dismissal.
 */
package org.sollerel.BelraRo.startup

import androidx.appcompat.app.AlertDialog

internal class VolumeWarnDismisser(private val volumeWarnDlg: AlertDialog) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?)  {
        try { volumeWarnDlg.dismiss() } catch (_: Exception) { }
    }
}
