package org.sollerel.BelraRo.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.sollerel.BelraRo.startup.StartupActivity;
import org.sollerel.BelraRo.tracklog.TracklogDetailActivity;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.Logger;

import core.Pair;
import core.Unit;
import belraro.dispatch.DispatchTask;

public final class GenericDialogClickListener
implements DialogInterface.OnClickListener {
    public final int kind;
    public Object target;
    public Object payload;

    public GenericDialogClickListener() {
        this.kind = 6;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n2) {
        switch (this.kind) {
            default:
            case 6: {
                Object object = this.target;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@support.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "BelraRo ERROR");
                intent.putExtra("android.intent.extra.TEXT", (String)this.payload);
                ((Context)object).startActivity(intent);
                return;
            }
            case 5: {
                Intent intent = new Intent((MainActivity)((DispatchTask)this.target).owner, TracklogDetailActivity.class);
                intent.putExtra("path", (String)this.payload);
                ((MainActivity)((DispatchTask)this.target).owner).startActivity(intent);
                dialogInterface.cancel();
                ((MainActivity)((DispatchTask)this.target).owner).pendingPrompt = null;
                return;
            }
            case 4: {
                try {
                    StartupActivity startupActivity = (StartupActivity)this.target;
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startupActivity.startActivity(intent);
                }
                catch (ActivityNotFoundException activityNotFoundException) {
                    Logger.logVerboseWithException("gps-enable-settings", activityNotFoundException);
                }
                ((kotlin.coroutines.g_2)this.payload).j(Unit.INSTANCE);
                return;
            }
            case 3: {
                String string = kotlin.text.o_2.T(((EditText)((com.google.gson.internal.g_2)this.target).h).getText().toString(), "/", "_");
                ((kotlin.coroutines.g_2)this.payload).j(string);
                return;
            }
            case 2: {
                String result = ((EditText)((com.google.gson.internal.h_2)this.target).h).getText().toString();
                ((kotlin.coroutines.g_2)this.payload).j(result);
                return;
            }
            case 1: {
                String email = ((EditText)((androidx.appcompat.widget.w3_2)this.target).e).getText().toString();
                String gliderType = ((EditText)((androidx.appcompat.widget.w3_2)this.target).f).getText().toString();
                Pair result = new Pair(email, gliderType);
                ((kotlin.coroutines.g_2)this.payload).j(result);
                return;
            }
            case 0: 
        }
        File file = (File)this.target;
        ((kotlin.coroutines.g_2)this.payload).j(file);
    }

    public GenericDialogClickListener(Object object, kotlin.coroutines.m_2 continuation, int n2) {
        this.kind = n2;
        this.target = object;
        this.payload = continuation;
    }

    public GenericDialogClickListener(kotlin.coroutines.m_2 continuation, Object object, int n2) {
        this.kind = n2;
        this.payload = continuation;
        this.target = object;
    }

    public GenericDialogClickListener(DispatchTask dispatchTask) {
        this.kind = 5;
        this.target = dispatchTask;
    }
}
