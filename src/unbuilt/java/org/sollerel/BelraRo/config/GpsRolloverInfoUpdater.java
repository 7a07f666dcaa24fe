package org.sollerel.BelraRo.config;

import android.widget.TextView;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import databinding.SoundCustomizationBinding;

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
        n9_2.i("this$0", this.activity);
        n9_2.i("$loc", this.location);
        SoundCustomizationBinding binding = this.activity.binding;
        if (binding == null) {
            n9_2.y("binding");
            throw null;
        }

        binding.rolloverTimeView.setText(AppUtils.formatUtc(this.rolloverTime));
        binding = this.activity.binding;
        if (binding == null) {
            n9_2.y("binding");
            throw null;
        }

        ((TextView)binding.fixTimeView).setText(AppUtils.formatUtc(this.fixTime));
        long offset = this.location.rolloverOffset.millis;
        if (offset == 0L) {
            binding = this.activity.binding;
            if (binding == null) {
                n9_2.y("binding");
                throw null;
            }

            ((TextView)binding.offsetView).setText(R.string.prefSensorsGpsRolloverFixNoOffset);
        } else {
            binding = this.activity.binding;
            if (binding == null) {
                n9_2.y("binding");
                throw null;
            }

            ((TextView)binding.offsetView).setText(UnitFormatter2.formatHms(offset, ""));
        }
    }
}
