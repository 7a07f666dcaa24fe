// Stand-in for the EVS SDK's DataProvider: a frame (or a stream of frames) to be sent to the
// glasses, read chunk by chunk into the BLE packets, told how its transfer went.
package com.zalrafen.evskit.android;

public interface DataProvider {
    void onStateChanged(TransferState state);

    /** Fills bs from offset on; returns how many bytes it wrote. */
    int read(byte[] bs, int offset);

    boolean hasMore();

    boolean isFull();

    boolean isReady();

    int size();
}
