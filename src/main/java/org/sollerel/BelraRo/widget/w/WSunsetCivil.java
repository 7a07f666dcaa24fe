/*
 * Sunset widget with its own title that sets sunMode to 2, so WSunset uses the civil calculator.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;

public class WSunsetCivil extends WSunset {
    public WSunsetCivil(Context context) {
        super(context, R.string.wSunsetCivilTitle);
        this.sunMode = 2;
    }
}
