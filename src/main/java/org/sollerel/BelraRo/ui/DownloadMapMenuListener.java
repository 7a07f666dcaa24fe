/*
 * Opens a popup menu for one map when its view is clicked, and routes the chosen item to a
 * DownloadMenuListener bound to the same activity and map id. Reprocess is enabled only when flags
 * equals 8 and the map is absent from MapDownloadMgr's completed downloads. Delete is enabled
 * whenever the map is absent from that set.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import org.sollerel.BelraRo.R;

public final class DownloadMapMenuListener implements View.OnClickListener {

    public final Context context;
    public final int flags;
    public final long mapId;
    public final DownloadMapActivity activity;

    public DownloadMapMenuListener(Context context, int flags, long mapId, DownloadMapActivity activity) {
        super();
        this.context = context;
        this.flags = flags;
        this.mapId = mapId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PopupMenu popup = new PopupMenu(this.context, view);
        popup.setOnMenuItemClickListener(new DownloadMenuListener(this.activity, this.mapId));
        popup.inflate(R.menu.download_map_menu);
        // findItem needs the inflated menu, so these lines must follow inflate; e.g. flags 8 with
        // the map not completed enables reprocess.
        popup.getMenu().findItem(R.id.downloadMapReprocess).setEnabled(this.flags == 8 & !MapDownloadMgr.completedDownloads.contains(this.mapId));
        popup.getMenu().findItem(R.id.downloadMapDelete).setEnabled(!MapDownloadMgr.completedDownloads.contains(this.mapId));
        popup.show();
    }
}
