// Stand-in for the EVS SDK's context holder: gives the SDK's logger (SdkContextHolder.get().logger).
package com.zalrafen.evskit.android;

public final class SdkContextHolder {
    private static final SdkContextHolder INSTANCE = new SdkContextHolder();

    public static SdkContextHolder get() {
        return INSTANCE;
    }

    public EvsLogger getLogger() {
        return Evs.logger;
    }

    public void setDebugLevel(boolean debug) {
        EvsLogger logger = Evs.logger;
        if (logger != null) {
            logger.debugLevel = debug;
        }
    }
}
