package org.sollerel.BelraRo.config;

import android.content.DialogInterface;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.rest.CheckRequestCoroutine;
import org.sollerel.BelraRo.rest.DeviceIdentity;
import org.sollerel.BelraRo.rest.apis.DeviceCheckApi;
import org.sollerel.BelraRo.util.Logger;

public final class PreferencesScreenClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final PreferencesScreen screen;

    @Override
    public final void onClick(DialogInterface dialog, int position) {

        PreferencesScreen screen = this.screen;
        switch (action) {
            case 0:
                ExportConfigType legacy = ExportConfigType.backup;
                ConfigExporter configExporter = ConfigExporter.INSTANCE;
                Intrinsics.checkNotNullParameter(legacy, "exportConfigType");
                kotlinx.coroutines.a0_2.n(ConfigExporter.INSTANCE, null, new ExportConfigCoroutine(screen, legacy, null), 3);
                break;
            case 1:
                ExportConfigType fragment = ExportConfigType.pages;
                ConfigExporter configExporter2 = ConfigExporter.INSTANCE;
                Intrinsics.checkNotNullParameter(fragment, "exportConfigType");
                kotlinx.coroutines.a0_2.n(ConfigExporter.INSTANCE, null, new ExportConfigCoroutine(screen, fragment, null), 3);
                break;
            case 2:
                Intent intent = new Intent().setType("*/*").addCategory("android.intent.category.OPENABLE").setAction("android.intent.action.GET_CONTENT");
                Intent chooser = Intent.createChooser(intent, screen.getString(R.string.prefImportConfigChooseFile));
                screen.startActivityForResult(chooser, 5);
                break;
            case 3:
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

                CheckRequestCoroutine block = new CheckRequestCoroutine(resultHandler, null);
                // launch the check on the default dispatcher
                kotlin.coroutines.l_2 emptyContext = kotlin.coroutines.l_2.e;
                kotlin.coroutines.k_2 context = kotlinx.coroutines.a0_2.g(emptyContext, emptyContext, true);
                kotlinx.coroutines.scheduling.d_2 defaultDispatcher = kotlinx.coroutines.i0_2.a;
                if (context != defaultDispatcher && context.c(dispatch.InterceptorKey.KEY) == null) {
                    context = context.h(defaultDispatcher);
                }
                kotlinx.coroutines.a_2 coroutine = new kotlinx.coroutines.q1_2(context, true);
                coroutine.W(1, coroutine, block);
                break;
        }
    }

    public PreferencesScreenClickListener(PreferencesScreen screen, int action) {
        this.action = action;
        this.screen = screen;
    }
}
