package app.terrain;

import android.view.View;
import android.widget.AdapterView;

import com.github.angads25.filepicker.view.d_2;
import com.google.android.material.navigation.m_2;

import java.io.File;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.NDSpinner;

import filepicker.FilePickerProperties;

/**
 * Handles selecting a map style item in the theme spinner; the last item
 * opens a file picker for a custom theme file.
 */
public final class ThemeSelectListener implements AdapterView.OnItemSelectedListener {

    public final OpenStreetMapsFragment fragment;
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
            final FilePickerProperties selectPathDialogProperties = new FilePickerProperties(fragment.k());
            selectPathDialogProperties.root = new File("/");
            selectPathDialogProperties.offset = AppConfig.getDirectory("Map");
            selectPathDialogProperties.extensions = new String[]{"xml"};

            final d_2 dialog = new d_2(fragment.k(), selectPathDialogProperties);
            dialog.setTitle(R.string.mapsOpenStreetTheme);
            dialog.d0 = new m_2(fragment);

            dialog.setOnCancelListener(new SpinnerResetCancelListener(spinner));
            dialog.setOnDismissListener(new SpinnerResetDismissListener(spinner));
            dialog.show();
        } else {

            AppConfig.vtmTheme.setValue(themes[position]);
            fragment.selectedThemeView.setVisibility(View.GONE);
        }
    }
}
