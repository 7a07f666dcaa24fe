// Stand-in for the EVS SDK's connection listener (registered with connection().addListener).
package com.zalrafen.evskit.android;

public interface EvsConnectionListener {
    void onConnected();

    void onConnecting();

    void onDisconnected();

    void onDataReceived();

    void onStateChanged(boolean connected);
}
