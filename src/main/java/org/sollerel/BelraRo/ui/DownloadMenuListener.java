/*
 * Handles the popup menu of one map download. Reprocess hands the download id back to
 * MapDownloadMgr.onDownloadCompleted, and delete removes the download through the activity's
 * DownloadManager. Returns true for these two items so the menu counts the click as handled, and
 * false for any other item.
 */
package org.sollerel.BelraRo.ui;

import android.app.DownloadManager;
import android.view.MenuItem;
import android.widget.PopupMenu;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;

public final class DownloadMenuListener implements PopupMenu.OnMenuItemClickListener{
    public final DownloadMapActivity activity;
    public final long downloadId;

    public DownloadMenuListener(DownloadMapActivity _activity_, long _downloadId_){
        activity = _activity_;
        downloadId = _downloadId_;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        switch (item.getItemId()) {
            case R.id.downloadMapReprocess:
                MapDownloadMgr.INSTANCE.onDownloadCompleted(downloadId);
                return true;
            case R.id.downloadMapDelete:
                DownloadManager downloadManager = activity.downloadManager;
                // If the activity has not yet set downloadManager, this throws
                // UninitializedPropertyAccessException instead of calling remove on null.
                if (downloadManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadManager");
                    throw null;
                }
                // DownloadManager.remove cancels the download if it is still running and deletes
                // its downloaded file.
                downloadManager.remove(downloadId);
                return true;
            default:
                return false;
        }
    }
}
