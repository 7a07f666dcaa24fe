/*
 * Shows one row per row of a DownloadManager query cursor. Each row has the download's title, then
 * either a progress bar while the download runs or a status text built from the status and reason
 * columns. CursorAdapter calls newView for fresh rows and bindView for recycled ones. Each bind
 * attaches a new menu listener carrying the download's id and status, so a recycled row's menu
 * acts on the download now bound to it.
 */
package org.sollerel.BelraRo.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.widget.CursorAdapter;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;

public final class DownloadMapAdapter extends CursorAdapter {

    public final DownloadMapActivity activity;

    /**
     * CursorAdapter owns the cursor and moves it to each row's position before newView or bindView
     * is called.
     */
    public DownloadMapAdapter(DownloadMapActivity activity, Context ctx, Cursor c) {
        super(ctx, c);
        Intrinsics.checkNotNullParameter(ctx, "context");
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.download_map_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        // The fresh row is filled at once so it never appears empty.
        bindView(inflate, context, cursor);
        return inflate;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(c, "c");
        // The cursor must come from a DownloadManager query that includes these column names. For
        // a column that is absent, getColumnIndex returns -1.
        int status = c.getInt(c.getColumnIndex("status"));
        int reason = c.getInt(c.getColumnIndex("reason"));
        String fileName = c.getString(c.getColumnIndex("title"));
        long totalBytes = c.getLong(c.getColumnIndex("total_size"));
        long bytesSoFar = c.getLong(c.getColumnIndex("bytes_so_far"));
        long downloadId = c.getLong(c.getColumnIndex("_id"));

        ((TextView) view.findViewById(R.id.fileName)).setText(fileName);

        TextView status_view = (TextView) view.findViewById(R.id.status);
        ProgressBar progress_bar = (ProgressBar) view.findViewById(R.id.progressBar);

        if (status == DownloadManager.STATUS_RUNNING) {
            status_view.setVisibility(View.GONE);
            progress_bar.setVisibility(View.VISIBLE);
            int progress = 0;
            // The zero check avoids dividing by zero while the size is unknown. Multiplying before
            // dividing keeps precision in long arithmetic: 5242880 of 20971520 bytes gives 100 *
            // 5242880 / 20971520 = 25.
            if (totalBytes != 0) {
                progress = (int) (100 * bytesSoFar / totalBytes);
            }
            progress_bar.setProgress(progress);
        } else {
            status_view.setVisibility(View.VISIBLE);
            progress_bar.setVisibility(View.GONE);
            String statusString;
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    // For a paused download, the reason column holds a PAUSED_* code.
                    switch (reason) {
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            statusString = activity.getString(R.string.mapDownloadWaitingForNetwork);
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            statusString = activity.getString(R.string.mapDownloadWaitingRetry);
                            break;
                        default:
                            statusString = activity.getString(R.string.mapDownloadPaused);
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    statusString = activity.getString(R.string.mapDownloadPending);
                    break;
                case DownloadManager.STATUS_FAILED:
                    // For a failed download, the reason column holds an ERROR_* code or an HTTP
                    // status.
                    if (reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                        statusString = activity.getString(R.string.mapDownloadInsufficientSpace);
                    } else {
                        // Any other failure shows the raw reason code inside the generic message.
                        statusString = activity.getString(R.string.mapDownloadGenericFail, reason);
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // downloads still being processed by MapDownloadMgr show a processing state
                    statusString = MapDownloadMgr.processingDownloads.contains(downloadId) ? activity.getString(R.string.mapDownloadMenuProcessing) : activity.getString(R.string.mapDownloadSuccess);
                    break;
                default:
                    statusString = "Unknown state";
                    break;
            }
            status_view.setText(statusString);
        }

        Button menu_btn = (Button) view.findViewById(R.id.menuBtn);
        // The listener receives the status so its menu can depend on the download's current state.
        menu_btn.setOnClickListener(new DownloadMapMenuListener(context, status, downloadId, activity));
    }
}
