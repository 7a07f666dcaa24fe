// Stand-in for the EVS SDK's logger implementation (the one Evs.logger holds).
package com.zalrafen.evskit.android;

import android.util.Log;

public class EvsLoggerImpl extends EvsLogger {
    public void log(String tag, String message) {
        Log.i(tag, message);
    }
}
