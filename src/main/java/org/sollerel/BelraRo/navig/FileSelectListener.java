/*
 * Turns a tap on an item of a file list dialog into an action on the chosen file, found by joining
 * directory with the name at the tapped index. Kind 0 hands the file to a task import controller
 * as a Uri. Every other kind passes the File to a callback held in owner. Any throwable from
 * either path is rethrown unchanged.
 */
package org.sollerel.BelraRo.navig;

import android.content.DialogInterface;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.sollerel.BelraRo.config.SoundCustomizationActivity;
import org.sollerel.BelraRo.util.AppUtils;

public final class FileSelectListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final File directory;
    public final String[] sortedFiles;
    public final Object owner;

    @Override
    public final void onClick(DialogInterface di, int which) {

        // which must be a valid index into sortedFiles, so the array has to be in the same order
        // as the items shown in the dialog.
        try {
            switch (this.kind) {
                case 0:
                    TaskImportController this_ = (TaskImportController) this.owner;
                    Intrinsics.checkNotNullParameter(directory, "$directory");
                    Intrinsics.checkNotNullParameter(sortedFiles, "$sortedFlist");
                    Intrinsics.checkNotNullParameter(this_, "this$0");
                    // Uri.parse of a bare absolute path gives a Uri with no scheme whose path is
                    // that file path.
                    Uri uri = Uri.parse(new File(directory, sortedFiles[which]).getAbsolutePath());
                    Intrinsics.checkNotNullExpressionValue(uri, "parse(f.absolutePath)");
                    this_.launchReadTaskFile(uri);
                    break;
                default:
                    // the sound profile screen's file callback (SoundCustomizationActivity: parses the profile)
                    File selectedSoundConfigFile = new File(directory, sortedFiles[which]);
                    ((Function1<File, ?>) this.owner).invoke(selectedSoundConfigFile);

            }

        } catch (Throwable e) {
            // sneakyThrow never returns, but the throw keyword lets the compiler see that this
            // branch ends here.
            throw sneakyThrow(e);
        }
    }

    public FileSelectListener(File directory, String[] sortedFiles, Object owner, int kind) {
        this.kind = kind;
        this.directory = directory;
        this.sortedFiles = sortedFiles;
        this.owner = owner;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
