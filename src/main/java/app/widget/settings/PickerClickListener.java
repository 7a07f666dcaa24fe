/*
 * Starts an activity for a result through a launcher that the caller registered, so the result
 * goes to that launcher's callback. The constructor's argument order picks the kind: launcher
 * first opens the system picker over phone contact entries, and activity first starts
 * BarcodeCaptureActivity with a "request" extra. When opening the contact picker fails, the error
 * is logged and shown to the user as a message.
 */
package app.widget.settings;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.navig.qrvision.BarcodeCaptureActivity;
import org.sollerel.BelraRo.util.DrawableUtils;
import org.sollerel.BelraRo.util.Logger;

public final class PickerClickListener implements View.OnClickListener {

    // 0 picks a phone contact, 1 starts the barcode scanner
    public final int kind;
    public final ActivityResultLauncher<Intent> launcher;
    public final Activity activity;

    /**
     * The argument order (launcher, activity) selects contact picking.
     */
    public PickerClickListener(ActivityResultLauncher<Intent> launcher, FragmentActivity activity) {
        kind = 0;
        this.launcher = launcher;
        this.activity = activity;
    }

    public PickerClickListener(FragmentActivity activity, ActivityResultLauncher<Intent> launcher) {
        kind = 1;
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
               Activity activity = this.activity;
                ActivityResultLauncher<Intent> addWidgetLauncher = launcher;
                Intrinsics.checkNotNullParameter(addWidgetLauncher, "$addWidgetLauncher");
                Intrinsics.checkNotNullParameter(activity, "$context");
                try {
                    // ACTION_PICK on the phone data URI returns the URI of one phone entry, which
                    // ContactSetting.onContactPicked queries for the name and number.
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    addWidgetLauncher.launch(pickContactIntent);
                } catch (Exception e) {
                    Logger.log(2, null,"Cannot open contacts", e);
                    DrawableUtils.showMessage(activity, "Cannot open contacts", false);
                }
                break;
            default:
                activity = this.activity;
                addWidgetLauncher = launcher;
                addWidgetLauncher.launch(new Intent(activity, BarcodeCaptureActivity.class).putExtra("request", 2));
                break;
        }
    }
}
