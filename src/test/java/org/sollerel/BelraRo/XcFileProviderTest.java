/*
 * Checks the FileProvider declared in the manifest: files shared through it get content URIs under
 * an authority built from the package name, and the content resolver reports their MIME type from
 * the extension, application/xctsk for a .xctsk file and application/octet-stream for a .igc file.
 */
package org.sollerel.BelraRo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The provider as the manifest declares it, with its paths from the app's resources (R, resource apk)
@RunWith(RobolectricTestRunner.class)
public class XcFileProviderTest {
    @Test
    public void sharedFilesGetTheirTypeFromTheManifestProvider() {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getPackageName() + ".belraro.provider";
        Uri task = FileProvider.getUriForFile(context, authority, new File(context.getFilesDir(), "task.xctsk"));
        Uri track = FileProvider.getUriForFile(context, authority, new File(context.getCacheDir(), "flight.igc"));

        assertEquals("content://" + authority + "/files/task.xctsk", task.toString());
        assertEquals("application/xctsk", context.getContentResolver().getType(task));
        assertEquals("application/octet-stream", context.getContentResolver().getType(track));
    }
}
