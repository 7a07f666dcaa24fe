// Stand-in for the EVS SDK's log configuration (EvsLog.config().logger): the SDK's logger, the same
// as Evs.logger (null until Evs.init).
package com.zalrafen.evskit.android;

public final class EvsLog {
    private static final EvsLog CONFIG = new EvsLog();

    public EvsLogger logger;

    public static EvsLog config() {
        CONFIG.logger = Evs.logger;
        return CONFIG;
    }
}
