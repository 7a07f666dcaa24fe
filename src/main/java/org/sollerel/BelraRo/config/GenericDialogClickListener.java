/*
 * Handles a dialog click whose effect, and the meaning of target and payload, depend on the kind.
 * Kinds 0 to 4 pass a result to a waiting coroutine: a file, entered text, a pair of fields, or
 * Unit after opening location settings. Kind 5 opens a track log's detail screen from
 * MainActivity. Kind 6, which also covers unknown kinds, sends an error report by email. The
 * no-argument and DispatchTask constructors leave some fields null, so those fields must be
 * assigned before a press.
 */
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

import kotlin.Pair;
import kotlin.Unit;
import belraro.dispatch.DispatchTask;

public final class GenericDialogClickListener
implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * By kind, this holds a File, an EditText array, an EditText, a StartupActivity, a
     * DispatchTask or a Context.
     */
    public Object target;
    /**
     * This is a Continuation for kinds 0 to 4, the track path for kind 5 and the report text for
     * kind 6.
     */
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
                // The message/rfc822 type limits SEND receivers to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@support.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "BelraRo ERROR");
                intent.putExtra("android.intent.extra.TEXT", (String)this.payload);
                ((Context)object).startActivity(intent);
                return;
            }
            case 5: {
                // The DispatchTask constructor never sets payload, so the path string must be
                // assigned before this runs.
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
                    // If no settings screen exists, the failure is logged and the coroutine is
                    // still resumed below, so the caller never stays suspended.
                    Logger.logVerboseWithException("gps-enable-settings", activityNotFoundException);
                }
                ((kotlin.coroutines.Continuation)this.payload).resumeWith(Unit.INSTANCE);
                return;
            }
            case 3: {
                // Slashes become underscores so the text works as a single file name; "a/b"
                // becomes "a_b". Kind 2 passes the text unchanged.
                String string = ((EditText)this.target).getText().toString().replace("/", "_");
                ((kotlin.coroutines.Continuation)this.payload).resumeWith(string);
                return;
            }
            case 2: {
                String result = ((EditText)this.target).getText().toString();
                ((kotlin.coroutines.Continuation)this.payload).resumeWith(result);
                return;
            }
            case 1: {
                String email = ((EditText[])this.target)[0].getText().toString();
                String gliderType = ((EditText[])this.target)[1].getText().toString();
                // The first field, index 0, is the email and the second, index 1, is the glider
                // type.
                Pair result = new Pair(email, gliderType);
                ((kotlin.coroutines.Continuation)this.payload).resumeWith(result);
                return;
            }
            case 0: 
        }
        // Kind 0 resumes with the file given at construction, whichever button was pressed.
        File file = (File)this.target;
        ((kotlin.coroutines.Continuation)this.payload).resumeWith(file);
    }

    public GenericDialogClickListener(Object object, kotlin.coroutines.Continuation continuation, int n2) {
        this.kind = n2;
        this.target = object;
        this.payload = continuation;
    }

    /**
     * Sets the same fields as the constructor above; only the parameter order differs.
     */
    public GenericDialogClickListener(kotlin.coroutines.Continuation continuation, Object object, int n2) {
        this.kind = n2;
        this.payload = continuation;
        this.target = object;
    }

    public GenericDialogClickListener(DispatchTask dispatchTask) {
        this.kind = 5;
        this.target = dispatchTask;
    }
}
