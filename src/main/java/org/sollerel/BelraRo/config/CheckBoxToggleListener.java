package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.CheckBox;

/** A row click that toggles the row's check box (kind 0), when the box is enabled. */
public final class CheckBoxToggleListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public final int kind;

    public CheckBoxToggleListener(CheckBox checkBox, int kind) {
        this.checkBox = checkBox;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // A disabled box stays as it is. toggle() goes through setChecked, so the box's own change
        // listener still runs.
        if (checkBox.isEnabled()) {
            checkBox.toggle();
        }
    }
}
