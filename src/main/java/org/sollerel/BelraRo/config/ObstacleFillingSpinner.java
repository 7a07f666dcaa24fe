/*
 * Spinner view for picking a FillStyle value; all behaviour comes from EnumSpinner.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.util.AttributeSet;

import org.sollerel.BelraRo.ui.EnumSpinner;

public class ObstacleFillingSpinner extends EnumSpinner<FillStyle> {

    /**
     * Android uses this two-argument constructor when inflating the view from layout XML.
     */
    public ObstacleFillingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObstacleFillingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
