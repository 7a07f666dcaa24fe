/*
 * Handles a button press in a PreferencesScreen dialog by the action fixed at construction, not by
 * the clicked position. Actions 0 and 1 export the configuration in backup or pages form and share
 * it. Actions 2 to 4 open a file picker whose result returns to the screen. Any other value starts
 * a device check whose result goes to a ConfigResultHandler.
 */
package org.sollerel.BelraRo.config;

import android.content.DialogInterface;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.rest.CheckRequestCoroutineKt;
import org.sollerel.BelraRo.rest.DeviceIdentity;
import org.sollerel.BelraRo.rest.apis.DeviceCheckApi;
import org.sollerel.BelraRo.util.Logger;

public final class PreferencesScreenClickListener implements DialogInterface.OnClickListener {

    /**
     * Chooses the branch in onClick; every value outside 0 to 4 falls to the device check.
     */
    public final int action;
    public final PreferencesScreen screen;

    @Override
    public final void onClick(DialogInterface dialog, int position) {

        PreferencesScreen screen = this.screen;
        // The position argument is ignored, so every item of the dialog does the same thing for a
        // given action.
        switch (action) {
            case 0:
                ExportConfigType legacy = ExportConfigType.backup;
                ConfigExporter configExporter = ConfigExporter.INSTANCE;
                Intrinsics.checkNotNullParameter(legacy, "exportConfigType");
                ConfigExporter.exportAndShare(screen, legacy);
                break;
            case 1:
                ExportConfigType fragment = ExportConfigType.pages;
                ConfigExporter configExporter2 = ConfigExporter.INSTANCE;
                Intrinsics.checkNotNullParameter(fragment, "exportConfigType");
                ConfigExporter.exportAndShare(screen, fragment);
                break;
            case 2:
                // Accepts any MIME type but only content that can be opened as a stream; the
                // chosen file arrives in the screen's onActivityResult with request code 5.
                Intent intent = new Intent().setType("*/*").addCategory("android.intent.category.OPENABLE").setAction("android.intent.action.GET_CONTENT");
                Intent chooser = Intent.createChooser(intent, screen.getString(R.string.prefImportConfigChooseFile));
                screen.startActivityForResult(chooser, 5);
                break;
            case 3:
                // Same intent, chooser title and request code as action 2.
                Intent intent2 = new Intent().setType("*/*").addCategory("android.intent.category.OPENABLE").setAction("android.intent.action.GET_CONTENT");
                Intent chooser2 = Intent.createChooser(intent2, screen.getString(R.string.prefImportConfigChooseFile));
                screen.startActivityForResult(chooser2, 5);
                break;
            case 4:
                Intent intent3 = new Intent().setType("*/*").addCategory("android.intent.category.OPENABLE").setAction("android.intent.action.GET_CONTENT");
                Intent chooser3 = Intent.createChooser(intent3, screen.getString(R.string.prefImportConfigChooseFile));
                screen.startActivityForResult(chooser3, 5);
                break;
            default:
                ConfigResultHandler resultHandler = new ConfigResultHandler(1, screen);
                DeviceCheckApi api = DeviceIdentity.api;
                Logger.logInfoTagged("bss", "Bss Check");

                // launch the check on the default dispatcher
                CheckRequestCoroutineKt.launchCheckRequest(resultHandler);
                break;
        }
    }

    public PreferencesScreenClickListener(PreferencesScreen screen, int action) {
        this.action = action;
        this.screen = screen;
    }
}
