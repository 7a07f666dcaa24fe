/*
 * Applies a choice from the theme spinner. Any position before the last stores themes[position] in
 * AppConfig.vtmTheme and hides the path label. The last position opens a picker for .xml files
 * that starts in the "Map" directory and stores the first file chosen. The spinner returns to
 * entry 0 when the picker is cancelled, or when it is dismissed while the stored theme does not
 * start with "/".
 */
package app.terrain;

import android.view.View;
import android.widget.AdapterView;

import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.NDSpinner;

/**
 * Handles selecting a map style item in the theme spinner; the last item
 * opens a file picker for a custom theme file.
 */
public final class ThemeSelectListener implements AdapterView.OnItemSelectedListener {

    public final OpenStreetMapsFragment fragment;
    /**
     * Stored theme values, matched by position to the spinner's labels; the last entry is the
     * custom-file choice.
     */
    public final String[] themes;
    public final NDSpinner spinner;

    public ThemeSelectListener(final OpenStreetMapsFragment fragment, final String[] themes, NDSpinner spinner) {
        this.fragment = fragment;
        this.themes = themes;
        this.spinner = spinner;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == themes.length - 1) {
            final DialogProperties selectPathDialogProperties = new DialogProperties();
            // The root is the filesystem root, so browsing is not limited to the start directory
            // given by offset.
            selectPathDialogProperties.root = new File("/");
            selectPathDialogProperties.offset = AppConfig.getDirectory("Map");
            selectPathDialogProperties.extensions = new String[]{"xml"};

            final FilePickerDialog dialog = new FilePickerDialog(fragment.getContext(), selectPathDialogProperties);
            dialog.setTitle(R.string.mapsOpenStreetTheme);
            dialog.setDialogSelectionListener(files -> {
                // the chosen theme file
                if (files != null && files.length > 0) {
                    AppConfig.vtmTheme.setValue(files[0]);
                    fragment.selectedThemeView.setText(files[0]);
                    fragment.selectedThemeView.setVisibility(View.VISIBLE);
                }
            });

            dialog.setOnCancelListener(new SpinnerResetCancelListener(spinner));
            // Dismissal also follows a successful pick. The leading "/" check is what keeps the
            // custom entry selected once a path has been stored.
            dialog.setOnDismissListener(new SpinnerResetDismissListener(spinner));
            dialog.show();
        } else {

            // Assumes the position is within themes, meaning the label array has no more entries
            // than themes.
            AppConfig.vtmTheme.setValue(themes[position]);
            fragment.selectedThemeView.setVisibility(View.GONE);
        }
    }
}
