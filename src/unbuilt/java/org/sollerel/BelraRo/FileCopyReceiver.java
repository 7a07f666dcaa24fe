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

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.j1_2;
import kotlinx.coroutines.q1_2;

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

        int colNameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int colSizeIdx = c.getColumnIndex(OpenableColumns.SIZE);
        c.moveToFirst();
        String name = c.getString(colNameIdx);
        long size = c.getLong(colSizeIdx);
        c.close();


        String extension = (String) kotlin.collections.q_2.U(kotlin.text.o_2.X(name, new String[]{"."}, 0, 6));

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

        if (orig == null) return;

        int androidApi = Build.VERSION.SDK_INT;
        if (androidApi < 26) {
            Logger.logInfoTagged(tag, "Low android api: " + androidApi);
            return;
        }

        // Launch the copy job as a coroutine
        CoroutineContext dispatcher = kotlinx.coroutines.i0_2.c;
        FileCopyJob job = new FileCopyJob(context, uri, orig, this, null);
        CoroutineContext coroutineContext = kotlinx.coroutines.a0_2.g(EmptyCoroutineContext.INSTANCE, dispatcher, true);
        kotlinx.coroutines.scheduling.d_2 defaultDispatcher = kotlinx.coroutines.i0_2.a;
        if (coroutineContext != defaultDispatcher && coroutineContext.c(coroutinekeys.InterceptorKey.KEY) == null) {
            coroutineContext = coroutineContext.h(defaultDispatcher);
        }
        int start = 1;
        kotlinx.coroutines.a_2 coroutine;
        if (start == 2) {
            coroutine = new j1_2(coroutineContext, job);
        } else {
            coroutine = new q1_2(coroutineContext, true);
        }
        coroutine.W(start, coroutine, job);

    }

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
