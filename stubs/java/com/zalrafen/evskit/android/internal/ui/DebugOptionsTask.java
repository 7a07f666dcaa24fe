// Stand-in for the EVS SDK's delayed refresh of its debug options screen after a switch was
// flipped (kinds 0 screen on, 1 screen off, 2 touch off, 3 tech add-on, 4/5 proximity on/off,
// 6 touch on) and of the connection texts (kind 7).
package com.zalrafen.evskit.android.internal.ui;

import com.zalrafen.evskit.android.Evs;
import com.zalrafen.evskit.android.ServicesManager;

public final class DebugOptionsTask implements Runnable {
    private final EvsDebugOptionsActivity activity;
    private final int kind;

    public DebugOptionsTask(EvsDebugOptionsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 7) {
            Evs evs = Evs.instance();
            boolean connected = evs.connection().isConnected();
            if (activity.getTxtConnState() != null) {
                activity.getTxtConnState().setText(connected ? "Connected" : "Disconnected");
            }
            String name = evs.connection().getDeviceName();
            if (activity.getTxtConnInfo() != null) {
                activity.getTxtConnInfo().setText(name == null ? "" : name);
            }
            ServicesManager services = evs.services();
            if (activity.getTxtVer() != null) {
                activity.getTxtVer().setText(connected ? "FW: " + services.getFirmwareVersion() : "");
            }
            if (activity.getTxtBat() != null) {
                activity.getTxtBat().setText(connected ? services.getBatteryLevel() + "%" : "");
            }
        }
        activity.refreshStatus();
    }
}
