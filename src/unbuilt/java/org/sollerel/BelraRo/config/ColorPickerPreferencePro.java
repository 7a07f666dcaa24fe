package org.sollerel.BelraRo.config;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.internal.mlkit_vision_barcode.za_2;
import com.jaredrummler.android.colorpicker.ColorPreference;

public class ColorPickerPreferencePro extends ColorPreference {
    public ColorPickerPreferencePro(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTitle(za_2.c(context, super.getTitleRes(), false));
    }

    public ColorPickerPreferencePro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTitle(za_2.c(context, super.getTitleRes(), false));
    }

    @Override
    public final void onClick() {
        if (!AppConfig.checkPro(false)) {
            return;
        }

        super.onClick();
    }
}
