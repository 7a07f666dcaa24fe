// Stand-in for the EVS SDK's access to its core and log (CoreServices.core(), CoreServices.log).
package com.zalrafen.evskit.android;

public final class CoreServices {
    private static final Core CORE = new Core();
    public static final EvsLog log = EvsLog.config();

    private CoreServices() {
    }

    public static Core core() {
        return CORE;
    }

    public static EvsLog getLog() {
        return EvsLog.config();
    }
}
