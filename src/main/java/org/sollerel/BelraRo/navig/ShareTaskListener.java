/*
 * Shares a task code through the system share chooser as plain text. The two constructors differ
 * only in argument order, and that order picks the kind: controller first shares the bare code,
 * code first shares a load URL built from the configured share address.
 */
package org.sollerel.BelraRo.navig;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ShareCompat;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

public final class ShareTaskListener implements View.OnClickListener {
  public final int kind;
  public final String taskCode;
  public final TaskImportController owner;

  /**
   * Kind 0: shares the code itself.
   */
  public ShareTaskListener(TaskImportController owner, String taskCode) {
    this.kind = 0;
    this.owner = owner;
    this.taskCode = taskCode;
  }

  /**
   * Kind 1: shares the code inside a URL.
   */
  public ShareTaskListener(String taskCode, TaskImportController owner) {
    this.kind = 1;
    this.taskCode = taskCode;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0:
        TaskImportController controller0 = this.owner;
        String otCode = taskCode;
        Intrinsics.checkNotNullParameter(controller0, "this$0");
        ShareCompat.IntentBuilder builder0 = new ShareCompat.IntentBuilder(controller0.getActivity());
        builder0.setType("text/plain");
        builder0.setChooserTitle(controller0.getActivity().getText(R.string.navCompShareTaskCodeShare));
        builder0.setText(otCode);
        builder0.startChooser();
        return;
      default:
        TaskImportController controller1 = this.owner;
        String code = taskCode;
        Intrinsics.checkNotNullParameter(controller1, "this$0");
        // The code is joined directly after the configured base value, so that value must end
        // where the path "task/load" can follow.
        String url = AppConfig.taskShareUrlSetting.getValue() + "task/load?taskCode=" + code;
        ShareCompat.IntentBuilder builder1 = new ShareCompat.IntentBuilder(controller1.getActivity());
        builder1.setType("text/plain");
        builder1.setChooserTitle(controller1.getActivity().getText(R.string.navCompShareTaskCodeUrlShare));
        builder1.setText(url);
        builder1.startChooser();
    }
  }
}
