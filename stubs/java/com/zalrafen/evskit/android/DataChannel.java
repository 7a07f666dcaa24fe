// Stand-in for the EVS SDK's data channel to connected glasses (Evs.comm()); exists only while
// glasses are connected, which never happens without the SDK.
package com.zalrafen.evskit.android;

public final class DataChannel {
    private final DataSource dataSource = new DataSource();
    private DataListener dataListener;

    public DataSource getDataSource() {
        return dataSource;
    }

    /** Whoever wants to see the data sent to the glasses (the preview), or null. */
    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    /** Sends data to the glasses: here it only reaches the listener. */
    public void send(byte[] data, int offset, int length) {
        DataListener listener = dataListener;
        if (listener != null) {
            listener.onData(data, offset, length);
        }
    }
}
