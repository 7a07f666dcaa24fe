/*
 * Copies a file offered by a broadcast content URI into an app directory chosen by its extension:
 * txt goes to Airspaces, xml to Map/themes and xcbs to Bootstrap. The display name is queried from
 * the resolver and checked so that it stays inside the target directory. On API 26 and above, the
 * copy is launched as a coroutine on the IO dispatcher.
 */
package org.sollerel.BelraRo;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

public final class FileCopyReceiver extends BroadcastReceiver {


    public final String tag = "FileCopyReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            Logger.logInfoTagged(tag, "uri null");
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(uri, null, null, null, null);
        if (c == null) {
            Logger.logInfoTagged(tag, "cursor null");
            return;
        }

        // getColumnIndex returns -1 for a missing column. A missing name column, or an empty
        // cursor, ends the receive early.
        int colNameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int colSizeIdx = c.getColumnIndex(OpenableColumns.SIZE);
        if (!c.moveToFirst() || colNameIdx < 0) {
            Logger.logInfoTagged(tag, "no display name");
            c.close();
            return;
        }
        String name = c.getString(colNameIdx);
        long size = c.getLong(colSizeIdx);
        c.close();


        // The extension is the text after the last dot, and the match is case-sensitive. So
        // "zone.TXT" gives "TXT", which matches no case, and a name with no dot yields the whole
        // name.
        String extension = (String) CollectionsKt.last(StringsKt.split(name, new String[]{"."}, false, 0));

        File orig = null;
        switch (extension) {
            case "txt":
                orig = fileInDirectory(AppConfig.getDirectory("Airspaces"), name);
                break;
            case "xml":
                orig = fileInDirectory(AppConfig.getDirectory("Map/themes"), name);
                break;
            case "xcbs":
                orig = fileInDirectory(AppConfig.getDirectory("Bootstrap"), name);
                break;
            default:
                Logger.logInfoTagged(tag, "unknown file: '" + name + "'");

        }

        // An unknown extension or a rejected name ends the receive here.
        if (orig == null) return;

        int androidApi = Build.VERSION.SDK_INT;
        if (androidApi < 26) {
            Logger.logInfoTagged(tag, "Low android api: " + androidApi);
            return;
        }

        // Launch the copy job as a coroutine
        final File dest = orig;
        // GlobalScope on the IO dispatcher lets the copy run past the return of onReceive. copyUri
        // receives this receiver, the context, the URI and the destination.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, cont) -> CopyUriCoroutineKt.copyUri(this, context, uri, dest, cont));

    }

    /**
     * Returns the file only if its canonical path lies under the directory's canonical path plus a
     * separator. For example, "../a.txt" resolves to the parent directory and is rejected, and the
     * added separator stops a sibling such as "AirspacesX" from matching. If the path cannot be
     * resolved, null is returned.
     */
    private File fileInDirectory(File dir, String name) {
        try {
            File file = new File(dir, name);
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            Logger.logInfoTagged(tag, "cannot resolve file: '" + name + "'");
            return null;
        }
        Logger.logInfoTagged(tag, "invalid file name: '" + name + "'");
        return null;
    }

}
