/*
 * Takes DownloadManager completion broadcasts and passes the download id to MapDownloadMgr. Any
 * other action is ignored, and a missing id arrives as 0.
 */
package org.sollerel.BelraRo.map

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.sollerel.BelraRo.ui.MapDownloadMgr

class AttachmentDownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return

        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)

        MapDownloadMgr.onDownloadCompleted(downloadId)
    }
}
