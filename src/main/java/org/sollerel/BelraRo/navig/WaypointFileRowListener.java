package org.sollerel.BelraRo.navig;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import org.sollerel.BelraRo.R;

/**
 * A row of {@link WaypointFilesFragment}: the checkbox turns the file on or off (the selection is
 * saved and the waypoints reloaded); a long press asks to delete the file.
 */
public final class WaypointFileRowListener implements CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    public final WaypointFilesFragment fragment;
    public final WaypointFileEntry entry;

    public WaypointFileRowListener(WaypointFilesFragment fragment, WaypointFileEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        entry.selected = isChecked;
        fragment.saveSelection();
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(v.getContext())
                .setMessage(v.getContext().getString(R.string.wptDeleteFile, entry.file.getName()))
                .setPositiveButton(R.string.dlgOk, (d, w) -> {
                    boolean wasSelected = entry.selected;
                    entry.file.delete();
                    entry.selected = false;
                    if (wasSelected) {
                        fragment.saveSelection();
                    }
                    fragment.reloadFiles();
                })
                .setNegativeButton(R.string.dlgCancel, null)
                .show();
        return true;
    }
}
