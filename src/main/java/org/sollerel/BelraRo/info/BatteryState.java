package org.sollerel.BelraRo.info;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The phone's battery: charge level 0..1 (NaN while unknown) and whether it is charging,
 * taken from the ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryState {
    public volatile float level = Float.NaN;
    public volatile boolean charging;

    /** From an ACTION_BATTERY_CHANGED intent (a receiver's or the sticky one). */
    public void update(Intent intent) {
        if (intent == null) {
            return;
        }
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example raw 45 and scale 100 give 0.45. A missing extra or a scale of 0 gives NaN
        // rather than a division by zero.
        level = raw >= 0 && scale > 0 ? (float) raw / scale : Float.NaN;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Full while plugged in counts as charging; a missing status (-1) counts as not charging.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Reads the last battery broadcast the system kept. */
    public void refresh(Context context) {
        // With a null receiver nothing is registered and only the sticky intent is returned. If
        // there is none, the null is ignored by update().
        update(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }
}
