/*
 * Lists map files, one row per MapFileItem, with the file name, its size in whole megabytes and a
 * delete button. When map storage can be used, each row also has a checkbox whose changes go
 * straight to MapDownloadMgr.setMapDirectory. Rows are inflated from the item layout or reuse a
 * recycled view. The delete button and the right-hand panel are wired through ViewClickHandler
 * with codes 13 and 12.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.clicks.ViewClickHandler;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

public final class DownloadFileAdapter extends ArrayAdapter<MapFileItem> {
    public static final int DEFAULT_VALUE;
    public final DownloadMapActivity activity;
    public final int layoutId;

    static {
        DEFAULT_VALUE = 0;
    }

    public DownloadFileAdapter(DownloadMapActivity downloadMapActivity, Context context) {
        super(context, R.layout.download_map_fileitem);
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = downloadMapActivity;
        this.layoutId = R.layout.download_map_fileitem;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view2 = null;
        DownloadMapActivity downloadMapActivity = this.activity;
        // A recycled row is reused as is. Only a null convertView is inflated, with attachToRoot
        // false because the list view adds the row itself.
        if (view == null) {
            LayoutInflater layoutInflater = downloadMapActivity.getLayoutInflater();
            int i2 = this.layoutId;
            view2 = layoutInflater.inflate(i2, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(view2, "layoutInflater.inflate(layoutId, parent, false)");
        } else {
            view2 = view;
        }
        MapFileItem item = getItem(i);
        if (item != null) {
            boolean canUseStorage = MapDownloadMgr.canUseMapStorage();
            CheckBox checkBox = view2.findViewById(R.id.checkbox);
            TextView nameTv = view2.findViewById(R.id.name);
            TextView sizeTv = view2.findViewById(R.id.size);
            View panelRight = view2.findViewById(R.id.panelRight);
            ImageButton deleteButton = view2.findViewById(R.id.mapFileDelete);
            if (canUseStorage) {
                boolean selected = item.selected;
                // The old listener is removed before setChecked, so restoring the state of a
                // recycled row does not fire the previous row's listener and change that file's
                // map directory.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selected);
                checkBox.setOnCheckedChangeListener((button, isChecked) -> MapDownloadMgr.setMapDirectory(item.file, isChecked));
                panelRight.setOnClickListener(new ViewClickHandler(item, 12, checkBox));
                String[] mapDirs = (String[]) AppConfig.mapDirectories.getValue();
                // This is true only when exactly one map directory is configured and it equals
                // MapDownloadMgr's map directory path. In that case the two-tone icon is shown
                // whatever the selection.
                boolean isDefault = mapDirs.length == 1 && Intrinsics.areEqual(mapDirs[0], MapDownloadMgr.getMapDirectory().getPath());
                checkBox.setButtonDrawable(isDefault ? R.drawable.ic_twotone_check_box : selected ? R.drawable.ic_baseline_check_box : R.drawable.ic_baseline_check_box_outline_blank);
            } else {
                // Without usable storage the row shows no checkbox, and no checked-change listener
                // is set.
                checkBox.setVisibility(View.GONE);
            }
            nameTv.setText(item.file.getName());
            // Integer division by 1048576 truncates, so 1572864 bytes shows as "1 MB" and any size
            // below 1048576 shows as "0 MB".
            sizeTv.setText((item.size / 1048576) + " MB");
            deleteButton.setOnClickListener(new ViewClickHandler(downloadMapActivity, 13, item));
        }
        return view2;
    }
}
