/*
 * Receives the results of the activities that TaskImportController starts and routes each one by
 * kind. Kind 0 reads a QrCode parcelable under the "Barcode" extra and passes its value to
 * handleQrCode. Kind 1 takes the returned URI, starts launchImportUri and stores the returned job
 * in the controller. Any other kind passes the URI to launchReadTaskFile. Results other than
 * RESULT_OK, and results with no data, do nothing.
 */
package org.sollerel.BelraRo.navig;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.navig.qrvision.QrCode;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
  /**
   * Selects the branch in onActivityResult: 0 is the QR scan, 1 is the URI import, and any other
   * value reads a task file.
   */
  public final int kind;
  public final TaskImportController owner;

  @Override
  public final void onActivityResult(ActivityResult obj) {
    switch (this.kind) {
      case 0: {
        ActivityResult result = (ActivityResult) obj;
        TaskImportController this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        int i = result.getResultCode();
        if (i == -1) { // RESULT_OK
          QrCode qrCode = null;
          Intent data = result.getData();
          if (data != null) {
            qrCode = (QrCode) data.getParcelableExtra("Barcode");
          }
          // A scan that returns a code with a null value is dropped here, in the same way as a
          // cancelled scan.
          if ((qrCode != null) && (qrCode.value != null)) {
            this$0.handleQrCode(qrCode.value);
            return;
          }
        }
        return;
      }
      case 1: {
        ActivityResult result = (ActivityResult) obj;
        TaskImportController this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        int i = result.getResultCode();
        if (i == -1) { // RESULT_OK
          Intent data = result.getData();
          Uri uri = null;
          if (data != null) {
            uri = data.getData();
          }
          if (uri == null) {
            return;
          }
          // The controller keeps the job, so a later import replaces this reference.
          this$0.job = this$0.launchImportUri(uri);
          return;
        }
        return;
      }
      default: {
        ActivityResult result = (ActivityResult) obj;
        TaskImportController this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        int i = result.getResultCode();
        if (i == -1) { // RESULT_OK
          Intent data = result.getData();
          Uri uri = null;
          if ((data != null) && ((uri = data.getData()) != null)) {
            this$0.launchReadTaskFile(uri);
          }
        }
      }
    }
  }

  public ActivityResultHandler(TaskImportController owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }
}
