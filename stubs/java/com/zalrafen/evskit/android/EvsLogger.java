// Stand-in for the EVS SDK's logger (Evs.logger): writes to the Android log.
package com.zalrafen.evskit.android;

import android.util.Log;

public class EvsLogger {
    /** Whether debug messages are logged. */
    public boolean debugLevel;

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void debug(String tag, String message) {
        if (debugLevel) {
            Log.d(tag, message);
        }
    }
}
