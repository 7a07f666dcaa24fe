/*
 * Handles a tap on one entry of a dialog that lists configuration files in a single directory. The
 * tapped index n2 picks a name from fileNames, and that name is joined to dir to form the file.
 * With kind 0 the file is shared as plain text through a FileProvider content URI and the system
 * chooser. Any other kind opens ImportConfigActivity with a file URI for it. Both paths dismiss
 * the dialog at the end.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import j$.time.format.DateTimeFormatter;

import java.io.File;

import org.sollerel.BelraRo.R;

public final class ConfigExportDialogListener
implements DialogInterface.OnClickListener {
    /**
     * Kind 0 selects sharing and every other value selects importing.
     */
    public final int kind;
    public final PreferencesScreen screen;
    public final File dir;
    /**
     * The clicked position indexes this array directly, so its order must match the order of the
     * dialog's items.
     */
    public final String[] fileNames;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n2) {
        switch (this.kind) {
            default: {
                PreferencesScreen preferencesScreen = this.screen;
                File file = this.dir;
                String[] stringArray = this.fileNames;
                DateTimeFormatter dateTimeFormatter = PreferencesScreen.dateTimeFormat;
                preferencesScreen.getClass();
                Uri uri = Uri.fromFile(new File(file, stringArray[n2]));
                Intent intent = new Intent(preferencesScreen, ImportConfigActivity.class);
                intent.setData(uri);
                preferencesScreen.startActivity(intent);
                dialogInterface.dismiss();
                return;
            }
            case 0: 
        }
        PreferencesScreen preferencesScreen = this.screen;
        File file = this.dir;
        String[] stringArray = this.fileNames;
        DateTimeFormatter dateTimeFormatter = PreferencesScreen.dateTimeFormat;
        preferencesScreen.getClass();
        File file2 = new File(file, stringArray[n2]);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        Context context = preferencesScreen.getApplicationContext();
        // The authority is the package name plus ".belraro.provider". It must match a FileProvider
        // declared for this app, and the file must lie in a path that provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".belraro.provider", file2);
        intent.setDataAndTypeAndNormalize(uri, "text/plain");
        // EXTRA_STREAM carries the same content URI for receivers that read the stream extra
        // instead of the intent data.
        intent.putExtra("android.intent.extra.STREAM", uri);
        Intent intent2 = Intent.createChooser(intent, preferencesScreen.getString(R.string.shareAppChooser));
        // If no app handles SEND, the chooser is never shown and the tap only closes the dialog.
        if (intent.resolveActivity(preferencesScreen.getPackageManager()) != null) {
            preferencesScreen.startActivity(intent2);
        }
        dialogInterface.dismiss();
    }

    public ConfigExportDialogListener(PreferencesScreen preferencesScreen, File file, String[] stringArray, int n2) {
        this.kind = n2;
        this.screen = preferencesScreen;
        this.dir = file;
        this.fileNames = stringArray;
    }
}
