/*
 * Dialog for editing a TriangleClosingPreference whose single float holds both amount and unit: a
 * positive value is a percentage and a negative one a distance in metres, with the unit button
 * choosing which. The field shows the magnitude only. OK turns the text and the current unit back
 * into a signed value, then persists it, notifies the change listener and updates the preference's
 * current value. Cancel leaves the value as it was.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

public final class TriangleValueDialog extends androidx.appcompat.app.AlertDialog implements DialogInterface.OnClickListener {
    public final TriangleClosingPreference preference;
    public final EditText input;
    public final Button unitButton;

    public TriangleValueDialog(final TriangleClosingPreference preference, Context context) {
        super(context, 0);
        this.preference = preference;

        // Layout for both edittext and clickable button next to each other
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Layout parameters for edit text field (first, so it should occupy more definitive space)
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With both widths wrapping content, spare width is split 10 to 1, so the text field takes
        // most of it.
        params.weight = 10.0f;

        input = new EditText(context);
        // There is no signed flag, so the keyboard offers no minus sign; the sign comes from the
        // unit button alone.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        float shownValue = preference.currentValue;
        // For example, -150 shows as 150.0, and the English locale keeps the dot as the decimal
        // separator.
        input.setText(String.format(Locale.ENGLISH,"%.1f", Math.abs(shownValue)));
        input.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;

        unitButton = new Button(context);
        unitButton.setText(preference.isValid ? "%" : "m");
        unitButton.setLayoutParams(params);
        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle writes isValid on the preference at once, so the unit choice lives
                // there, not in the dialog.
                if (preference.isValid) {
                    unitButton.setText("m");
                    preference.isValid = false;
                } else {
                    unitButton.setText("%");
                    preference.isValid = true;
                }
            }
        });

        layout.addView(input);
        layout.addView(unitButton);

        setView(layout);
        String text = context.getString(android.R.string.ok);
        setButton(DialogInterface.BUTTON_POSITIVE, text, this);
        text = context.getString(android.R.string.cancel);
        setButton(DialogInterface.BUTTON_NEGATIVE, text, this);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String v = input.getText().toString();
            try {
                // A comma is accepted as the decimal separator, so 12,5 parses as 12.5; in metres
                // it is stored as -12.5.
                float value = Float.parseFloat(v.replace(',', '.'));
                if (!preference.isValid) {
                    value = -value;
                }
                if (preference.isPersistent()) {
                    TriangleClosingPreference.persistValue(preference, value);
                }
                // The listener's return value is ignored, and it runs after persisting, so it
                // cannot veto the change.
                if (preference.getOnPreferenceChangeListener() != null) {preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);}
                preference.currentValue = value;
            } catch (NumberFormatException e) {
                // The value is now wrong, just keep the original
            }
        }
    }
}
