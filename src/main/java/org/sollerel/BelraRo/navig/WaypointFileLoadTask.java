package org.sollerel.BelraRo.navig;

import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;

/**
 * Reads the waypoint files listed by {@link WaypointFilesFragment} one after the other and shows
 * for each the number of waypoints it holds (or why it cannot be read); a file's checkbox is
 * enabled once the file has been read. Parameters: WaypointFileEntry[], TextView[] descriptions,
 * CheckBox[] checkboxes, in the same order.
 */
@SuppressWarnings("deprecation")
public final class WaypointFileLoadTask extends AsyncTask<Object, Object, Void> {
    public final WaypointFilesFragment fragment;
    private TextView[] descriptions;
    private CheckBox[] checkboxes;

    public WaypointFileLoadTask(WaypointFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Object... params) {
        WaypointFileEntry[] entries = (WaypointFileEntry[]) params[0];
        // Kept in fields for onProgressUpdate; they are set before the first publishProgress.
        descriptions = (TextView[]) params[1];
        checkboxes = (CheckBox[]) params[2];
        // A cancel stops the task between files, not during a parse.
        for (int i = 0; i < entries.length && !isCancelled(); i++) {
            WaypointFileEntry entry = entries[i];
            String text;
            boolean readable;
            // An entry not from the directory, or no longer a plain file, counts as missing.
            if (!entry.fromDirectory || !entry.file.isFile()) {
                text = fragment.getString(R.string.wptFileMissing);
                // a selected file that is gone can still be unselected
                readable = entry.selected;
            } else {
                try {
                    ArrayList<Waypoint> out = new ArrayList<>();
                    WaypointFileParser.parse(entry.file, 2, out);
                    // The plural form is picked by the count, and the count fills the text.
                    text = fragment.getResources().getQuantityString(R.plurals.wptFileCount, out.size(), out.size());
                    readable = true;
                } catch (Exception e) {
                    // Uses toString when the exception has no message.
                    text = fragment.getString(R.string.wptFileError, e.getMessage() != null ? e.getMessage() : e.toString());
                    // An unreadable file stays selectable only when it is already selected, so it
                    // can be unselected.
                    readable = entry.selected;
                }
            }
            // Hands the result to the UI thread for onProgressUpdate.
            publishProgress(i, text, readable);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        int i = (Integer) values[0];
        // Indexes beyond the shown rows are ignored.
        if (i < descriptions.length) {
            descriptions[i].setText((String) values[1]);
            checkboxes[i].setEnabled((Boolean) values[2]);
        }
    }
}
