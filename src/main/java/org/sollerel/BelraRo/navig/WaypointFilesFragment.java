/*
 * Screen for choosing waypoint files and their options. reloadFiles merges the files in the
 * Waypoints directory with the file names stored in the configuration, sorts them by name and
 * builds one row per entry. It then starts WaypointFileLoadTask with each row's description and
 * checkbox. saveSelection writes the checked names, the two option boxes and the sort order back
 * to AppConfig. It then makes TrackService's waypoint manager reload. Changes to the checkboxes
 * and sort spinner call saveSelection immediately.
 */
package org.sollerel.BelraRo.navig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.CheckBoxToggleListener;
import org.sollerel.BelraRo.config.CompoundCheckListener;
import org.sollerel.BelraRo.config.DeleteConfirmLongClickListener;
import org.sollerel.BelraRo.config.WaypointFiles;
import org.sollerel.BelraRo.config.WaypointFiles.SortBy;
import org.sollerel.BelraRo.util.DrawableUtils;
import org.sollerel.BelraRo.util.Logger;

public class WaypointFilesFragment extends androidx.fragment.app.Fragment {
    /**
     * Cancelled before each reload and on pause, then replaced by the task that reloadFiles
     * starts.
     */
    public WaypointFileLoadTask loadTask;
    /** File entries currently shown; null until {@link #reloadFiles()} has run. */
    public WaypointFileEntry[] fileEntries;

    /**
     * Spinner positions are used as indexes into this array, so the spinner entries must be in the
     * same order as the enum constants.
     */
    public static final SortBy[] SORT_VALUES = SortBy.values();

    public ViewGroup filesContainer;
    public CheckBox takeoffsBox,citiesBox;
    public Spinner sortSpinner;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.waypoint_files, container, false);
        filesContainer = root.findViewById(R.id.container);
        takeoffsBox = root.findViewById(R.id.takeoffs);
        citiesBox = root.findViewById(R.id.cities);
        sortSpinner= root.findViewById(R.id.sortby);
        takeoffsBox.setOnCheckedChangeListener(new WaypointFilesCheckListener(this, 0));
        citiesBox.setOnCheckedChangeListener(new WaypointFilesCheckListener(this, 1));

        // Finds the stored sort order's position; if it is not found, the index reaches the array
        // length and falls back to 0.
        int index = 0;
        SortBy sortBy = ((WaypointFiles) AppConfig.waypointFiles.getValue()).sortBy;
        for (SortBy elem : SORT_VALUES) {
            if (elem == sortBy) break;
            index++;
        }
        if (index == SORT_VALUES.length) index = 0;
        sortSpinner.setSelection(index);
        sortSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            // a new sort order is saved at once
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                saveSelection();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // The listeners are already attached, so a state change here calls saveSelection. While
        // fileEntries is still null, that call writes nothing.
        WaypointFiles files = (WaypointFiles) AppConfig.waypointFiles.getValue();
        takeoffsBox.setChecked(files.takeoffs);
        citiesBox.setChecked(files.cities);

        reloadFiles();
        return root;
    }

    @Override
    public final void onPause() {
        // Only a pending load is stopped here. A new load starts only through reloadFiles.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        super.onPause();
    }

    /**
     * Rebuild the list of waypoint files: take all files from the waypoints directory and
     * append those that are selected but missing on disk, then (re)populate the UI
     * and start the async task that reads each file.
     */
    public final void reloadFiles() {
        WaypointFiles wpFiles = (WaypointFiles) AppConfig.waypointFiles.getValue();

        if (loadTask != null) {
            loadTask.cancel(false);
        }

        // File entries: all files from the directory, plus any selected files that don't exist on disk.
        List<String> selectedFiles = wpFiles.files;
        File[] fileList = AppConfig
                .getDirectory("Waypoints")
                .listFiles();
        WaypointFileEntry[] entries;
        // File.listFiles returns null when the directory cannot be listed. The list is then empty,
        // and the message appears only while the fragment is attached.
        if (fileList == null) {
            if (isAdded()) {
                DrawableUtils.showMessage(getActivity(), getString(R.string.prefWaypointsCannotReadDirectory));
            }
            entries = new WaypointFileEntry[0];
        } else {
            // Keyed by file name, so subdirectories are skipped and a stored name matching a file
            // marks it selected. Stored names without a file get an entry under a relative
            // "Waypoints" path, and duplicate names collapse into one entry.
            HashMap<String,WaypointFileEntry> fileMap = new HashMap<String,WaypointFileEntry>();
            for (File f : fileList) {
                if (f.isFile()) fileMap.put(f.getName(),new WaypointFileEntry(f, true, false));
            }
            for (String s : selectedFiles) {
                if (fileMap.containsKey(s)) {
                    fileMap.get(s).selected = true;
                } else {
                    fileMap.put(s,new WaypointFileEntry(new File("Waypoints", s), false, true));
                }
            }
            Collection<WaypointFileEntry> efiles = fileMap.values();
            entries = new WaypointFileEntry[efiles.size()];
            Iterator<WaypointFileEntry> i = efiles.iterator();
            for (int j=0; j<entries.length; j++) {
                entries[j] = i.next();
            }
            // HashMap order is undefined, so the entries are sorted by name, ignoring case.
            // Example: "b.wpt" and "A.cup" become A.cup, b.wpt.
            Arrays.sort(entries, (a, b) -> a.file.getName().compareToIgnoreCase(b.file.getName()));
        }
        fileEntries = entries;

        // Rebuild views
        ViewGroup panelFiles = filesContainer.findViewById(R.id.panelFiles);
        panelFiles.removeAllViews(); // To prevent double creating of views
        // With no entries, the empty panel is shown and no load task starts; the previous task was
        // already cancelled.
        if (fileEntries.length == 0) {
            filesContainer.findViewById(R.id.panelEmpty).setVisibility(View.VISIBLE);
            return;
        }

        TextView[] waypointDescriptions = new TextView[fileEntries.length];
        CheckBox[] waypointCheckboxes = new CheckBox[fileEntries.length];
        filesContainer.findViewById(R.id.panelEmpty).setVisibility(View.GONE);
        for (int i = 0; i < fileEntries.length; i++) {
            final WaypointFileEntry entry = fileEntries[i];
            View li = getLayoutInflater()
                    .inflate(R.layout.li_wptfile, panelFiles, false);
            CheckBox cb = li.findViewById(R.id.checkbox);
            cb.setChecked(entry.selected);
            // With saving disabled, Android's view-state restore cannot overwrite the checked
            // state set from the entry. The box also starts disabled.
            cb.setSaveEnabled(false);
            cb.setEnabled(false);
            TextView name = li.findViewById(R.id.name);
            name.setText(entry.file.getName());
            TextView desc = li.findViewById(R.id.description);
            desc.setText(R.string.prefWaypointsReadingFile);
            // These arrays are index-aligned with fileEntries, so the load task can update row i
            // for entry i.
            waypointDescriptions[i] = desc;
            waypointCheckboxes[i] = cb;
            panelFiles.addView(li);
            cb.setOnCheckedChangeListener(new WaypointFileRowListener(this, entry));
            li.setOnClickListener(new CheckBoxToggleListener(cb,1));
            li.setOnLongClickListener(new WaypointFileRowListener(this, entry));
        }

        // Start processing the waypoint files
        loadTask = new WaypointFileLoadTask(this);
        // The entries and both view arrays are passed together; the task reads them by position.
        loadTask.execute(fileEntries, waypointDescriptions, waypointCheckboxes);
    }

    /**
     * Store current selection of the waypoint files into the configuration and signal the waypoint manager to reload the files
     */
    public final void saveSelection() {
        // Collects the names of the selected entries. Nothing is written while fileEntries is
        // null.
        ArrayList<String> selectedFiles = new ArrayList<String>();
        if (fileEntries != null) {
            for (WaypointFileEntry wfe : fileEntries) {
                if (wfe.selected) {
                    selectedFiles.add(wfe.file.getName());
                }
            }
            boolean cbtakeoffs = takeoffsBox.isChecked();
            boolean cbcities = citiesBox.isChecked();
            SortBy sortBy;
            // An out-of-range position, such as −1 when nothing is selected, is logged and falls
            // back to the first sort value.
            int idx = sortSpinner.getSelectedItemPosition();
            try {
                sortBy=SORT_VALUES[idx];
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                Logger.logWarning(ex.toString());
                sortBy=SORT_VALUES[0];
            }
            // A new WaypointFiles object replaces the stored configuration value as a whole.
            WaypointFiles wpFiles = new WaypointFiles(cbtakeoffs, cbcities, selectedFiles, sortBy);
            AppConfig.waypointFiles.setValue(wpFiles);
            WaypointManager wpManager = TrackService.instance.waypointManager;
            // Before reloading, the manager is marked not loaded and its position unknown. Its
            // version rises by two in total, for example 5 becomes 7.
            wpManager.loaded = false;
            int version = wpManager.version + 1;
            wpManager.positionKnown = false;
            wpManager.version = version + 1;
            // requireContext throws if the fragment is not attached at this point.
            wpManager.load(requireContext());
        }
    }

    /**
     * The body is empty, so this fragment puts nothing into the saved-state bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {}
}
