// Stand-in for the EVS SDK's listener of the data sent to the glasses over the data channel.
package com.zalrafen.evskit.android;

public interface DataListener {
    void onData(byte[] data, int offset, int length);
}
