package org.sollerel.BelraRo.config;

import android.content.Context;
import android.util.AttributeSet;

import nd.m_2;
import org.sollerel.BelraRo.ui.EnumSpinner;

public class ObstacleFillingSpinner extends EnumSpinner<m_2> {

    public ObstacleFillingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObstacleFillingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
