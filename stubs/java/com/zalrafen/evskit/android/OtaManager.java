// Stand-in for the EVS SDK's firmware update manager (Evs.instance().ota()): no glasses, so no
// update is ever available.
package com.zalrafen.evskit.android;

public final class OtaManager {
    public boolean isUpdateAvailable() {
        return false;
    }
}
