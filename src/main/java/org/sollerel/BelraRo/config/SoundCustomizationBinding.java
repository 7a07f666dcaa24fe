/*
 * Holds the views of the sound_customization layout, found by id once in the constructor. need
 * throws at once when an id is missing, so every field is non-null after construction. Some fields
 * are aliases of others: unitLabel is the same TextView as valueUnit. radioMode1 to radioMode3 are
 * the same buttons as radioFreq, radioCycle and radioDuty, which lets callers address the radios
 * by mode number.
 */
package org.sollerel.BelraRo.config;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.StartPointSeekBarInactiveRange;

/** The views of layout sound_customization (SoundCustomizationActivity), as view binding would hold them. */
public final class SoundCustomizationBinding {
    public final LinearLayout root;
    public final RadioGroup paramGroup;
    public final RadioButton radioFreq;
    public final RadioButton radioCycle;
    public final RadioButton radioDuty;
    public final ImageButton sensorManualButton;
    public final ImageButton playButton;
    public final ImageButton menuButton;
    public final LinearLayout verticalSeekbars;
    public final TextView debugText;
    public final TextView verticalSpeedUnit;
    public final TextView valueUnit;
    /** The unit of the seekbars' value (the manual input dialog names it). */
    public final TextView unitLabel;
    public final TextView customSoundPromo;
    public final StartPointSeekBarInactiveRange verticalSpeedSeekbarH;
    public final TextView verticalSpeedText;
    /** The parameter radios by mode number (1 frequency, 2 cycle, 3 duty), as RadioCheckedListener reads them. */
    public final RadioButton radioMode1;
    public final RadioButton radioMode2;
    public final RadioButton radioMode3;

    /**
     * The root view must be a LinearLayout, else the cast throws ClassCastException.
     */
    private SoundCustomizationBinding(View v) {
        root = (LinearLayout) v;
        paramGroup = need(v, R.id.paramGroup);
        radioFreq = need(v, R.id.radioFreq);
        radioCycle = need(v, R.id.radioCycle);
        radioDuty = need(v, R.id.radioDuty);
        sensorManualButton = need(v, R.id.sensorManualButton);
        playButton = need(v, R.id.playButton);
        menuButton = need(v, R.id.menuButton);
        verticalSeekbars = need(v, R.id.verticalSeekbars);
        debugText = need(v, R.id.debugText);
        verticalSpeedUnit = need(v, R.id.verticalSpeedUnit);
        valueUnit = need(v, R.id.valueUnit);
        // This is the same object, not a copy: text set through either field changes one view.
        unitLabel = valueUnit;
        customSoundPromo = need(v, R.id.customSoundPromo);
        verticalSpeedSeekbarH = need(v, R.id.verticalSpeedSeekbarH);
        verticalSpeedText = need(v, R.id.verticalSpeedText);
        // Mode 1 is frequency, 2 cycle and 3 duty, by plain reference assignment.
        radioMode1 = radioFreq;
        radioMode2 = radioCycle;
        radioMode3 = radioDuty;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T need(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            // The message holds the resource name of the missing id, which points at the layout
            // entry to check.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) v;
    }

    public static SoundCustomizationBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so layout params declared on the layout's root element are not
        // applied; the caller attaches the root itself.
        return bind(inflater.inflate(R.layout.sound_customization, null, false));
    }

    public static SoundCustomizationBinding bind(View view) {
        return new SoundCustomizationBinding(view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
