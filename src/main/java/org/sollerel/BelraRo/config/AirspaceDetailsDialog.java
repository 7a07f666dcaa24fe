/*
 * Builds an AlertDialog for one airspace. The dialog shows the airspace's name, class, floor,
 * ceiling, activation dates and source, and has five buttons that change its alert state. show()
 * sets the airspace and autoClose fields directly before showing the dialog. onCreateDialog reads
 * those fields to fill the layout and mark the button of the current state. Every state button
 * passes its click to one shared MultiClickListener and then dismisses the dialog. With autoClose
 * set, a delayed task is also posted on the main looper.
 */
package org.sollerel.BelraRo.config;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.DeviceWorker;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.airspace.xcgson.DateRange;

/**
 * One airspace's details (name, class, floor, ceiling, activations) and the five buttons that
 * set its alert state (auto, active / disabled today, permanently active / disabled).
 * Opened from the map (autoClose: it closes itself after a while) and from the airspace list.
 */
public final class AirspaceDetailsDialog extends DialogFragment {
    /**
     * The delay of 30 000 ms after which the auto-close task runs.
     */
    public static final long AUTO_CLOSE_MS = 30000L;
    /**
     * This order is what stateIndex maps into, so reordering the ids changes which button shows as
     * selected.
     */
    private static final int[] STATE_BUTTONS = {
            R.id.airspaceAuto, R.id.airspaceActive, R.id.airspaceDisabled,
            R.id.airspacePermanentlyActive, R.id.airspacePermanentlyDisabled};

    /**
     * Set only by show() and not kept in the fragment's arguments. A fragment the framework
     * recreates therefore starts with a null airspace.
     */
    public Airspace airspace;
    public boolean autoClose;

    public static void show(FragmentActivity activity, Airspace airspace, boolean autoClose) {
        AirspaceDetailsDialog dialog = new AirspaceDetailsDialog();
        dialog.airspace = airspace;
        dialog.autoClose = autoClose;
        dialog.show(activity.getSupportFragmentManager(), "airspaceDetails");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated instance has nothing to show. It turns off dialog display and dismisses
        // itself, then returns the base dialog only because the method may not return null.
        if (airspace == null) {
            // recreated without its airspace
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        View view = requireActivity().getLayoutInflater().inflate(R.layout.airspace_details, null);
        ((TextView) view.findViewById(R.id.airspaceName)).setText(airspace.name);
        ((TextView) view.findViewById(R.id.airspaceClass)).setText(airspace.category);
        ((TextView) view.findViewById(R.id.airspaceFloor)).setText(String.valueOf(airspace.lowerLimit));
        ((TextView) view.findViewById(R.id.airspaceCeiling)).setText(String.valueOf(airspace.upperLimit));
        TextView activations = view.findViewById(R.id.airspaceActivations);
        // With no validDates the activations line is hidden. When the formatted text is empty, the
        // "not planned" string is shown instead of a blank line.
        if (airspace.validDates == null) {
            activations.setVisibility(View.GONE);
        } else {
            String text = airspace.validDates.formatActivations(DateRange.now().zone, null, true);
            activations.setText(text.isEmpty() ? getString(R.string.airspaceNotPlanned) : text);
        }
        ((TextView) view.findViewById(R.id.airspaceDescription)).setText(airspace.source);

        // One listener serves all five buttons and tells them apart by the clicked view.
        MultiClickListener stateListener = new MultiClickListener(this, airspace, AirspaceRepository.getInstance());
        // For example, alertState 3 maps to index 2, so R.id.airspaceDisabled is selected. Any
        // state outside 2 to 5 falls back to index 0, the auto button.
        int selected = STATE_BUTTONS[stateIndex(airspace.alertState)];
        for (int id : STATE_BUTTONS) {
            View button = view.findViewById(id);
            button.setSelected(id == selected);
            // Each click applies the state through the listener and then closes the dialog, so the
            // dialog is dismissed only after the listener has run.
            button.setOnClickListener(v -> {
                stateListener.onClick(v);
                dismiss();
            });
        }
        if (autoClose) {
            // Runs a DeviceWorker built with 3 and this dialog on the main thread, AUTO_CLOSE_MS
            // after the dialog is created.
            new Handler(Looper.getMainLooper()).postDelayed(new DeviceWorker(3, this), AUTO_CLOSE_MS);
        }
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setNegativeButton(R.string.dlgCancel, null)
                .create();
    }

    /** Position in STATE_BUTTONS of an alert state (1 auto, 5 active today, 3 disabled today, 4 / 2 permanently). */
    private static int stateIndex(int alertState) {
        // Maps a state code to a button position: 5→1, 3→2, 4→3, 2→4, and any other value,
        // including 1, →0.
        switch (alertState) {
            case 5: return 1;
            case 3: return 2;
            case 4: return 3;
            case 2: return 4;
            default: return 0;
        }
    }
}
