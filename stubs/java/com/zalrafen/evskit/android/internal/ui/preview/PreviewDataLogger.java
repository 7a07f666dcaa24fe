// Stand-in for the EVS SDK's preview data listener: passes the data sent to the glasses on to the
// preview window's simulator (PreviewView.previewData).
package com.zalrafen.evskit.android.internal.ui.preview;

import com.zalrafen.evskit.android.DataListener;

public final class PreviewDataLogger implements DataListener {
    private final PreviewView view;

    public PreviewDataLogger(PreviewView view) {
        this.view = view;
    }

    @Override
    public void onData(byte[] data, int offset, int length) {
        view.previewData(data, offset, length);
    }
}
