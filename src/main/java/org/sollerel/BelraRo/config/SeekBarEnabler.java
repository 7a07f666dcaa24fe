/*
 * Reacts to a fill style choice by storing it in AppConfig and enabling the related seek bar only
 * when a fill is used.
 */
package org.sollerel.BelraRo.config;

import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.AppCompatSeekBar;

public final class SeekBarEnabler implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final AirspaceBehaviorFragment screen;
    public final AppCompatSeekBar seekBar;
    public final GradientDrawable background;

    @Override
    public final kotlin.Unit invoke(Object obj) {
        // The argument must be a FillStyle; anything else throws ClassCastException.
        FillStyle fillingMode = (FillStyle) obj;
        int zero = AirspaceBehaviorFragment.ZERO_VALUE;
        this.screen.getClass();
        AppConfig.airspaceFillStyle.setValue(fillingMode);
        // Only NONE gives false; any other style passes true, together with the seek bar and its
        // background, to setSeekBarEnabled.
        boolean enabled = fillingMode != FillStyle.NONE;
        AirspaceBehaviorFragment.setSeekBarEnabled(this.seekBar, this.background, enabled);
        return kotlin.Unit.INSTANCE;
    }

    public SeekBarEnabler(AirspaceBehaviorFragment airspaceBehaviorFragment, AppCompatSeekBar appCompatSeekBar, GradientDrawable gradientDrawable) {
        this.screen = airspaceBehaviorFragment;
        this.seekBar = appCompatSeekBar;
        this.background = gradientDrawable;
    }
}
