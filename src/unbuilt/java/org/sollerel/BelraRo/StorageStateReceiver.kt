package org.sollerel.BelraRo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.DocumentsContract

class StorageStateReceiver : BroadcastReceiver() {
   override fun onReceive(context: Context, intent: Intent) {
        try {
            App.init(context)
        } catch (t: Throwable) {
            App.logError("StorageStateReceiver", "appBaseInit failed", t)
        }
        val uri = DocumentsContract.buildRootsUri("org.sollerel.BelraRo.allfiles")
        context.contentResolver.notifyChange(uri, null)
    }
}
