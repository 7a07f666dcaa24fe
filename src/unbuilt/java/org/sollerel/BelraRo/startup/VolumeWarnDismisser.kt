package org.sollerel.BelraRo.startup

import androidx.appcompat.app.k_2

internal class VolumeWarnDismisser(private val volumeWarnDlg: k_2) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?)  {
        try { volumeWarnDlg.dismiss() } catch (_: Exception) { }
    }
}
