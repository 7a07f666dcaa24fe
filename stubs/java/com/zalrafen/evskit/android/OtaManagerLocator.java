// Stand-in for the EVS SDK's locator of its firmware update manager.
package com.zalrafen.evskit.android;

public final class OtaManagerLocator {
    private static final EvsOtaManager MANAGER = new EvsOtaManager();

    private OtaManagerLocator() {
    }

    public static Object get() {
        return MANAGER;
    }
}
