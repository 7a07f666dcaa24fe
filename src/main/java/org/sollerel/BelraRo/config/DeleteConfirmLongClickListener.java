/*
 * Asks for confirmation before removing an airspace file. On OK, a file in use is first switched
 * off through the fragment, then the file is deleted from disk and the fragment reloads its list.
 */
package org.sollerel.BelraRo.config;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.sollerel.BelraRo.R;

/** A long press on a file row (kind 0: an airspace file) asks to delete the file, then reloads the list. */
public final class DeleteConfirmLongClickListener implements View.OnLongClickListener {
    public final AirspaceFilesFragment fragment;
    public final ConfigFileEntry item;
    public final int kind;

    public DeleteConfirmLongClickListener(AirspaceFilesFragment fragment, ConfigFileEntry item, int kind) {
        this.fragment = fragment;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(v.getContext())
                .setMessage(v.getContext().getString(R.string.airspaceDeleteFile, item.file.getName()))
                .setPositiveButton(R.string.dlgOk, (d, w) -> {
                    // The fragment is told first so it can stop using the file before the file
                    // disappears. A file not in use skips this step.
                    if (item.isEnabled) {
                        fragment.setFileChecked(item, false);
                    }
                    item.file.delete();
                    fragment.reloadFileList();
                })
                .setNegativeButton(R.string.dlgCancel, null)
                .show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
