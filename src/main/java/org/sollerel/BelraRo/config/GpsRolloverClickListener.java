/*
 * Click handler for GpsRolloverActivity, with the action code given at construction choosing what
 * a click does. Action 0 only sets the activity's rolloverPending flag. Any other code clears the
 * stored GPS rollover offset, stamps the UI update time, refreshes the offset display and starts a
 * GpsRolloverRestarter on the activity.
 */
package org.sollerel.BelraRo.config;

import android.os.SystemClock;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class GpsRolloverClickListener implements View.OnClickListener {

    public final int action;
    public final GpsRolloverActivity activity;

    public GpsRolloverClickListener(GpsRolloverActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GpsRolloverActivity activity = this.activity;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.rolloverPending = true;
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The stored offset is reset before updateOffsetDisplay runs, so the refresh
                // happens after the value is zero.
                AppConfig.gpsRolloverOffset.setValue(0L);
                // elapsedRealtime counts from boot and does not jump when the wall clock is
                // changed.
                activity.lastUiUpdateTime = SystemClock.elapsedRealtime();
                activity.updateOffsetDisplay();
                new GpsRolloverRestarter(activity).start();
                return;
        }
    }
}
