// Stand-in for the EVS SDK's log registry (LogRegistry.getInstance().logger = the SDK's logger).
package com.zalrafen.evskit.android;

public final class LogRegistry {
    private static final LogRegistry INSTANCE = new LogRegistry();

    public EvsLogger logger;

    public static LogRegistry getInstance() {
        INSTANCE.logger = Evs.logger;
        return INSTANCE;
    }
}
