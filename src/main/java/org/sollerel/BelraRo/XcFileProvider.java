/*
 * Chooses the MIME type by path suffix, case-sensitively and in order: .xctsk, .igc as
 * octet-stream, .png, otherwise application/x-xccfg.
 */
package org.sollerel.BelraRo;

import android.net.Uri;

import androidx.core.content.FileProvider;

public class XcFileProvider extends FileProvider {
    @Override
    public final String getType(Uri uri) {
        if (uri.getPath().endsWith(".xctsk"))
            return "application/xctsk";
        if (uri.getPath().endsWith(".igc"))
            return "application/octet-stream";
        if (uri.getPath().endsWith(".png"))
            return "image/png";
        return "application/x-xccfg";
    }
}
