/*
 * A colour preference whose title is marked by ProLabel in both constructors and whose picker
 * opens only when AppConfig.checkPro(false) returns true; otherwise the click does nothing.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.util.AttributeSet;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

public class ColorPickerPreferencePro extends ColorPreferenceCompat {
    public ColorPickerPreferencePro(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTitle(ProLabel.get(context, super.getTitle(), false));
    }

    public ColorPickerPreferencePro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTitle(ProLabel.get(context, super.getTitle(), false));
    }

    @Override
    public final void onClick() {
        if (!AppConfig.checkPro(false)) {
            return;
        }

        super.onClick();
    }
}
