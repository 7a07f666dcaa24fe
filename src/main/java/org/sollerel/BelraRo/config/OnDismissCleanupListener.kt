package org.sollerel.BelraRo.config

import android.content.DialogInterface
import kotlinx.coroutines.channels.SendChannel

/**
 * Dismiss listener of a startup dialog (kind 2: the changelog dialog): when the dialog goes away it
 * releases the channel that the startup coroutine waits on.
 */
class OnDismissCleanupListener(val kind: Int, private val lock: SendChannel<Unit>) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // trySend never suspends the UI thread; if the channel is closed or full, the signal is
        // dropped.
        lock.trySend(Unit)
    }
}
