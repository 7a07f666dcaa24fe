/*
 * Dialog button listener that, when clicked, asks Android for openable content of any MIME type
 * through a chooser titled with title, and starts it from activity for a result. The which
 * argument is ignored.
 */
package org.sollerel.BelraRo.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class FilePickerListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int requestCode;
    public final String title;

    public FilePickerListener(Activity a, String t) {
        this.activity = a;
        this.title = t;
        // The result comes back to the activity's onActivityResult with this code, which is 1 for
        // every instance.
        this.requestCode = 1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent = intent.setType("*/*");
        intent = intent.addCategory("android.intent.category.OPENABLE");
        intent = intent.setAction("android.intent.action.GET_CONTENT");
        Intent chooser = Intent.createChooser(intent, this.title);
        this.activity.startActivityForResult(chooser, this.requestCode);
        return;
    }
}
