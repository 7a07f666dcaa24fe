/*
 * Dialog with an hour wheel and a cyclic, zero-padded minute wheel, both preset from a time in
 * seconds. It has a close button and an optional clear button, wired through DialogButtonListener.
 * After dismissal, getSelectedSeconds gives the chosen time in seconds, or -1 once clear was
 * pressed.
 */
package org.sollerel.BelraRo.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.wheel.NumericWheelAdapter;
import org.sollerel.BelraRo.ui.wheel.WheelView;

public final class TimePickerDialog extends Dialog {

    /**
     * Set by DialogButtonListener for the clear button; once true, getSelectedSeconds ignores the
     * wheels.
     */
    public boolean cleared = false;
    public final WheelView hourWheel;
    public final WheelView minuteWheel;

    public TimePickerDialog(int defaultTime, int clearTitleRes, FragmentActivity activity, boolean enableClear) {
        super(activity);

        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_timepicker, null);

        hourWheel = v.findViewById(R.id.hours);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(23, activity, null);
        hourWheel.setViewAdapter(hourAdapter);
        // defaultTime is in seconds: 45000 gives hour 12, and the minute wheel gets 750 % 60 = 30;
        // leftover seconds are dropped.
        hourWheel.setCurrentItem(defaultTime / 3600);

        minuteWheel = v.findViewById(R.id.minutes);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(59, activity, "%02d");
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem((defaultTime / 60) % 60);

        // action 0 closes the dialog, action 1 clears the time
        v.findViewById(R.id.btnClose).setOnClickListener(new DialogButtonListener(this, 0));
        if (enableClear) {
            Button btnClear = v.findViewById(R.id.btnClear);
            // The caller supplies the label resource, so the same button can read differently per
            // use.
            btnClear.setText(clearTitleRes);
            btnClear.setOnClickListener(new DialogButtonListener(this, 1));
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space.
            v.findViewById(R.id.btnClear).setVisibility(View.GONE);
        }

        setContentView(v);
    }


    public final int getSelectedSeconds() {
        if (cleared) {
            return -1;
        } else {
            // Seconds are always zero: hour 7 and minute 5 give 7*3600 + 5*60 = 25500.
            return hourWheel.getCurrentItem() * 3600 + minuteWheel.getCurrentItem() * 60;
        }
    }
}
