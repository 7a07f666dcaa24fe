/*
 * Builds the map settings screen: a description text, a button that opens DownloadMapActivity, and
 * a theme spinner. The spinner shows labels from one resource array and stores values from a
 * second array, matched by position, with the last position meaning a custom theme file.
 * selectedThemeView shows the stored path only for that last entry. ThemeSelectListener receives
 * this fragment and later changes the label's text and visibility.
 */
package app.terrain;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.DownloadMapActivity;
import org.sollerel.BelraRo.ui.NDSpinner;
import org.sollerel.BelraRo.util.AppUtils;

public class OpenStreetMapsFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set in E only when a context is available. ThemeSelectListener writes to it after a file is
     * picked or a listed theme is chosen.
     */
    public TextView selectedThemeView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view building happens in E.
        return E(inflater, container, savedInstanceState);
    }

    /** getResources(), getContext(): the names the view code below calls them by. */
    public final Resources q() {
        return getResources();
    }

    public final Context k() {
        return getContext();
    }

    public final View E(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.maps_openstreet, container, false);
        /* Description text */
        TextView tv = v.findViewById(R.id.mapAbout);
        tv.setText(q().getString(R.string.mapsOpenStreetAbout) + "\nhttps://app.example/AboutMaps.html");

        final Context context = k();
        // Without a context, only the description is filled in; the button, spinner and theme
        // label are not wired up.
        if (context == null) return v;

        v.findViewById(R.id.chooseMapsforge).setOnClickListener(view -> startActivity(new Intent(context, DownloadMapActivity.class).putExtra("STARTED_FROM_BELRARO", true)));

        selectedThemeView = v.findViewById(R.id.selectedTheme);
        selectedThemeView.setText((CharSequence) AppConfig.vtmTheme.getValue());

        // These labels must line up by position with the vtmThemes values read below, because the
        // listener indexes themes with the spinner position.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.mapsOpenStreetThemes2, android.R.layout.simple_spinner_item);

        final NDSpinner vtmThemeSpinner = v.findViewById(R.id.chooseVtmTheme);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vtmThemeSpinner.setAdapter(adapter);

        final String[] themes = q().getStringArray(R.array.vtmThemes);
        final String selectedView = (String) AppConfig.vtmTheme.getValue();
        // The last index, which is the custom-file entry, is passed as the default.
        int itemIndex = AppUtils.indexOrDefault(themes.length-1, selectedView, themes);
        // Example: with four themes, the path label is visible only when itemIndex is 3.
        int visibility = itemIndex == themes.length-1 ? View.VISIBLE : View.GONE;

        selectedThemeView.setVisibility(visibility);
        // The initial selection is made before the listener is attached on the next line, so this
        // call does not go through ThemeSelectListener here.
        vtmThemeSpinner.setSelection(itemIndex, false);

        vtmThemeSpinner.setOnItemSelectedListener(new ThemeSelectListener(this, themes, vtmThemeSpinner));

        return v;
    }
}
