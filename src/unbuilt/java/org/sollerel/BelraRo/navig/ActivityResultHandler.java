package org.sollerel.BelraRo.navig;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.a0_2;
import kotlinx.coroutines.i0_2;

import org.sollerel.BelraRo.navig.qrvision.QrCode;

public final class ActivityResultHandler implements ActivityResultCallback {
  public final int kind;
  public final TaskImportController owner;

  @Override
  public final void onActivityResult(Object obj) {
    switch (this.kind) {
      case 0: {
        ActivityResult result = (ActivityResult) obj;
        TaskImportController this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        int i = result.e;
        if (i == -1) { // RESULT_OK
          QrCode qrCode = null;
          Intent data = result.h;
          if (data != null) {
            qrCode = (QrCode) data.getParcelableExtra("Barcode");
          }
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
        int i = result.e;
        if (i == -1) { // RESULT_OK
          Intent data = result.h;
          Uri uri = null;
          if (data != null) {
            uri = data.getData();
          }
          if (uri == null) {
            return;
          }
          this$0.job = a0_2.n(this$0, null, new ImportUriCoroutine(this$0, uri, null), 3);
          return;
        }
        return;
      }
      default: {
        ActivityResult result = (ActivityResult) obj;
        TaskImportController this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        int i = result.e;
        if (i == -1) { // RESULT_OK
          Intent data = result.h;
          Uri uri = null;
          if ((data != null) && ((uri = data.getData()) != null)) {
            a0_2.n(this$0, i0_2.c, new ReadTaskFileFromUri(this$0, uri, null), 2);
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
