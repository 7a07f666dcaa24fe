/*
 * Shows airspace height warnings one at a time in a dialog built as non-cancelable. The dialog
 * uses a custom layout that holds the airspace's localized description and its name, and its title
 * gives the position and the total count. The warnings come from the constructor argument or, by
 * default, from the tracked flight's list of airspaces it is inside, with an empty list when
 * either of those is null. showAlert fills the views from one warning. onCancel updates the
 * repository entries of the airspaces from the shown warning onward and then saves their states.
 */
package org.sollerel.BelraRo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.AirspaceHeightWarning;

public final class AirspaceAlertDialog extends DialogFragment {
    /**
     * Elements are cast to AirspaceHeightWarning when shown or cancelled, so any other element
     * type fails at that point.
     */
    public final List alerts;
    public View dialogView;
    /**
     * Index of the warning on screen; onCancel's loop starts here, so warnings before it keep
     * their alert state.
     */
    public int currentIndex;
    public final static int DEFAULT_INDEX = 0;

    public AirspaceAlertDialog(List alist) {
        super();
        alerts = alist;
    }

    public AirspaceAlertDialog() {
        // The inside list is held by reference, not copied.
        this(TrackService.flightInfo == null
            || TrackService.flightInfo.airspaceTracker.airspaceState.inside == null
                ? Collections.emptyList()
                : (List) TrackService.flightInfo.airspaceTracker.airspaceState.inside);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater =  requireActivity().getLayoutInflater();
        // Inflated with a null parent; it must exist before showAlert(0) below, which looks up its
        // text views by id.
        dialogView = inflater.inflate(R.layout.airspace_alert_dialog, null);

        AlertDialog.Builder builder  = new AlertDialog.Builder(requireActivity());
        builder.setView(dialogView);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.airspaceAlertTitle, 1, alerts.size()));

        // Runs before builder.create(), so getDialog() is still null inside showAlert and the
        // builder's title stays; skipped on an empty list, where get(0) would throw.
        if (!alerts.isEmpty())
            showAlert(0);
        final AlertDialog dialog = builder.create();
        ((Button)dialogView.findViewById(R.id.btnOk)).setOnClickListener(v -> dialog.dismiss());

        return dialog;
    }

    public final void showAlert(int alertIndex) {
        currentIndex = alertIndex;
        Locale locale;
        // getLocales() exists from API 24, and older versions read the single locale field; only
        // the country part is passed to getLocalizedName.
        if (Build.VERSION.SDK_INT >= 24)
            locale = AppConfig.getResources().getConfiguration().getLocales().get(0);
        else
            locale = AppConfig.getResources().getConfiguration().locale;
        ((TextView)dialogView.findViewById(R.id.airspaceDescription)).setText(((AirspaceHeightWarning)alerts.get(currentIndex)).airspace.getLocalizedName(
                locale.getCountry()));

        ((TextView)dialogView.findViewById(R.id.airspaceName)).setText(((AirspaceHeightWarning)alerts.get(currentIndex)).airspace.name);

        Dialog dialog = getDialog();
        // Null while onCreateDialog is still building; otherwise the title is rewritten, e.g.
        // index 2 of 5 alerts gives arguments 3 and 5.
        if(dialog != null)
            dialog.setTitle(getString(R.string.airspaceAlertTitle, currentIndex + 1, alerts.size()));
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        onDismiss(dialog);
        // suppress the alerts from the current one onwards
        AirspaceRepository asRepo = AirspaceRepository.getInstance();
        for (int i=currentIndex; i<alerts.size(); i++) {
            // The repository's own entry is looked up by the warning's airspace id; ids with no
            // entry are skipped.
            Airspace as = asRepo.getByIsoCode(((AirspaceHeightWarning)alerts.get(i)).airspace.getId());
            if (as != null) {
                // Only state 1 moves to 3; entries in any other state stay as they are.
                if (as.alertState == 1)
                    as.alertState = 3;
            }
        }
        // Saved once after the loop, even when no entry changed.
        asRepo.saveStates();
    }
}
