/*
 * Asks the system media scanner to index one file as text/plain: the constructor opens the
 * connection, the connected callback starts the scan, and the completion callback disconnects.
 */
package org.sollerel.BelraRo;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public final MediaScannerConnection connection;
    public final String filePath;

    public MediaFileScanner(Context context, String filePath) {
        this.filePath = filePath;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public final void onMediaScannerConnected() {
		connection.scanFile(filePath, "text/plain");
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
