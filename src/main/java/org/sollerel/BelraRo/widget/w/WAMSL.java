/*
 * Shows a whole-number value computed by QnhManager.pressureAltitude from the current QNH pressure
 * and the pressure reading from info; when that reading is null the widget returns null instead of
 * a value.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.info.QnhManager;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WAMSL extends ValueWidget {
    public WAMSL(Context c) {
        super(c, R.string.wAMSLTitle);
    }

    @Override
    public ColoredValue getValue() {
        Double gpsAlt = info.getPressurePa();
        if (gpsAlt != null) {
            return new ColoredValue(UnitFormatter2.integerFormat.format(QnhManager.pressureAltitude(QnhManager.currentPressurePa(), gpsAlt)));
        }
        return null;
    }

}
