// Stand-in for the EVS SDK's firmware update progress callback (percent 0..100).
package com.zalrafen.evskit.android;

public interface ProgressListener {
    void onProgress(int percent);
}
