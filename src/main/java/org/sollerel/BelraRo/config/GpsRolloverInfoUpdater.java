/*
 * Runnable that fills three text views in GpsRolloverActivity's binding from values captured when
 * it was built. Two views get the rollover time and the fix time, both formatted as UTC, and the
 * third gets the location's built-in rollover offset. The binding is read anew before each write,
 * and if it has not been set the run aborts with an exception. It must therefore run only after
 * the activity's views are bound.
 */
package org.sollerel.BelraRo.config;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;


import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.UnitFormatter2;

public final class GpsRolloverInfoUpdater implements Runnable {

    public final GpsRolloverActivity activity;
    public final SensorsLocation location;
    public final long rolloverTime;
    public final long fixTime;

    public GpsRolloverInfoUpdater(GpsRolloverActivity activity, long rolloverTime, long fixTime, SensorsLocation location) {
        this.activity = activity;
        this.rolloverTime = rolloverTime;
        this.fixTime = fixTime;
        this.location = location;
    }

    @Override
    public final void run() {
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        Intrinsics.checkNotNullParameter(this.location, "$loc");
        ActivityGpsrolloverBinding binding = this.activity.binding;
        // A missing binding throws here, so no view is written when the views are not bound yet;
        // each later write repeats the same check.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        binding.rolloverTimeView.setText(AppUtils.formatUtc(this.rolloverTime));
        binding = this.activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        ((TextView)binding.fixTimeView).setText(AppUtils.formatUtc(this.fixTime));
        long offset = this.location.rolloverOffset.builtinOffsetMillis;
        // An offset of exactly zero shows a fixed no-offset message instead of a formatted
        // duration. Any other value, negative included, goes through formatHms with an empty
        // second argument.
        if (offset == 0L) {
            binding = this.activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }

            ((TextView)binding.offsetView).setText(R.string.prefSensorsGpsRolloverFixNoOffset);
        } else {
            binding = this.activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }

            ((TextView)binding.offsetView).setText(UnitFormatter2.formatHms(offset, ""));
        }
    }
}
