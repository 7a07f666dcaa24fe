// Stand-in for the EVS SDK's listener of its debug options screen: any connection or input event
// refreshes what the screen shows.
package com.zalrafen.evskit.android.internal.ui;

import com.zalrafen.evskit.android.EvsConnectionListener;

public final class DebugOptionsListener implements EvsConnectionListener {
    private final EvsDebugOptionsActivity activity;

    public DebugOptionsListener(EvsDebugOptionsActivity activity) {
        this.activity = activity;
    }

    public void update() {
        activity.updateUi();
    }

    @Override
    public void onConnected() {
        update();
    }

    @Override
    public void onConnecting() {
        update();
    }

    @Override
    public void onDisconnected() {
        update();
    }

    @Override
    public void onDataReceived() {
        update();
    }

    @Override
    public void onStateChanged(boolean connected) {
        update();
    }
}
