/*
 * Shows an AlertDialog with one number field preset to the preference's formatted value, and only
 * the OK button's check stores anything. The OK button gets its real click handler once the dialog
 * is shown. A rejected value keeps the dialog open with an error on the field. An accepted one is
 * written to the preference and persisted before the dialog closes.
 */
package org.sollerel.BelraRo.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.sollerel.BelraRo.R;

/** Number entry dialog of a {@link FloatPreference}: accepts values within its min/max, stored with its decimals. */
public final class FloatPreferenceDialog extends AlertDialog {
    private final FloatPreference preference;
    private final EditText input;

    public FloatPreferenceDialog(FloatPreference preference, Context context) {
        super(context);
        this.preference = preference;
        this.input = new EditText(context);
        // The minus sign is allowed only when the preference's minimum is below zero.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | (preference.min < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        input.setText(preference.formatValue(preference.value));
        input.setSelectAllOnFocus(true);
        setView(input);
        // Null listeners here: the OK handler is replaced in onShow, because the default handler
        // would dismiss the dialog even on invalid input.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        setOnShowListener(d -> getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (store()) {
                dismiss();
            }
        }));
    }

    /** Stores the entered value; returns false (and marks the field) when it is no number or out of range. */
    private boolean store() {
        float f;
        try {
            // A comma is accepted as the decimal separator, so "2,5" parses as 2.5; surrounding
            // spaces are trimmed first.
            f = Float.parseFloat(input.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            input.setError(getContext().getString(R.string.prefAllowedRange) + ": "
                    + preference.formatValue(preference.min) + " \u2013 " + preference.formatValue(preference.max));
            return false;
        }
        if (f < preference.min || f > preference.max) {
            input.setError(getContext().getString(R.string.prefAllowedRange) + ": "
                    + preference.formatValue(preference.min) + " \u2013 " + preference.formatValue(preference.max));
            return false;
        }
        // Round-trips the value through formatValue so the stored float equals what the field
        // would show for it.
        f = Float.parseFloat(preference.formatValue(f));
        // A change listener that refuses the value leaves it unstored, yet the method still
        // returns true and the dialog closes.
        if (preference.callChangeListener(f)) {
            preference.value = f;
            FloatPreference.persistValue(preference, f);
        }
        return true;
    }
}
