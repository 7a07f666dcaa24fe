// Stand-in for the EVS SDK's source of the frames sent to the glasses (DataChannel.dataSource).
package com.zalrafen.evskit.android;

public final class DataSource {
    private boolean started;

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
