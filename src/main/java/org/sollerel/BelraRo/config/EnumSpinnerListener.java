/*
 * Maps a spinner position to the enum constant at that index, taken from the enum type of the
 * selected constant, and hands it to the spinner's listener if one is set.
 */
package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.AdapterView;

import org.sollerel.BelraRo.ui.EnumSpinner;

/** Hands the enum constant picked in an EnumSpinner (same order as the constants) to its listener. */
public final class EnumSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Enum<?> selected;
    public final EnumSpinner<?> spinner;

    public EnumSpinnerListener(Enum<?> selected, EnumSpinner<?> spinner) {
        this.selected = selected;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Enum<?>[] constants = selected.getDeclaringClass().getEnumConstants();
        // Positions outside the constants, including AdapterView.INVALID_POSITION (-1), are
        // ignored.
        if (constants == null || position < 0 || position >= constants.length) {
            return;
        }
        kotlin.jvm.functions.Function1 listener = spinner.getOnEnumSelectedListener();
        if (listener != null) {
            listener.invoke(constants[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
