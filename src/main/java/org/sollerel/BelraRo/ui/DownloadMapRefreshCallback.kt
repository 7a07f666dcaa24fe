package org.sollerel.BelraRo.ui

import android.app.DownloadManager

/** The set of maps changed (MapDownloadMgr.mapAvailableLazy): the download and file lists are shown again. */
class DownloadMapRefreshCallback(val activity: DownloadMapActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (activity.isFinishing) return
        val cursor = activity.downloadManager.query(DownloadManager.Query())
        activity.binding.listDownloads.adapter = DownloadMapAdapter(activity, activity, cursor)
        activity.launchMapRefresh()
    }
}
