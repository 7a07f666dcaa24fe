/*
 * Handles any broadcast by initializing the app, logging rather than rethrowing a failure, then
 * notifying observers of a document roots URI.
 */
package org.sollerel.BelraRo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.DocumentsContract
import org.sollerel.BelraRo.util.Logger

class StorageStateReceiver : BroadcastReceiver() {
   override fun onReceive(context: Context, intent: Intent) {
        try {
            App.initialize(context)
        } catch (t: Throwable) {
            Logger.log(3, "StorageStateReceiver", "appBaseInit failed", t)
        }
        // This runs even when initialization fails, so observers are still told the roots changed.
        val uri = DocumentsContract.buildRootsUri("org.sollerel.BelraRo.allfiles")
        context.contentResolver.notifyChange(uri, null)
    }
}
