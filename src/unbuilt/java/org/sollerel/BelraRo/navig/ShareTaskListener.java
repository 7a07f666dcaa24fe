package org.sollerel.BelraRo.navig;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.w3_2;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;

public final class ShareTaskListener implements View.OnClickListener {
  public final int kind;
  public final String taskCode;
  public final TaskImportController owner;

  public ShareTaskListener(TaskImportController owner, String taskCode) {
    this.kind = 0;
    this.owner = owner;
    this.taskCode = taskCode;
  }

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
        w3_2 builder0 = new w3_2(controller0.activity, 1);
        ((Intent) builder0.b).setType("text/plain");
        builder0.c = ((Context) builder0.a).getText(R.string.navCompShareTaskCodeShare);
        ((Intent) builder0.b).putExtra("android.intent.extra.TEXT", (CharSequence) otCode);
        builder0.n();
        return;
      default:
        TaskImportController controller1 = this.owner;
        String code = taskCode;
        Intrinsics.checkNotNullParameter(controller1, "this$0");
        String url = "https://tools.example/task/load?taskCode=" + code;
        w3_2 builder1 = new w3_2(controller1.activity, 1);
        ((Intent) builder1.b).setType("text/plain");
        builder1.c = ((Context) builder1.a).getText(R.string.navCompShareTaskCodeUrlShare);
        ((Intent) builder1.b).putExtra("android.intent.extra.TEXT", (CharSequence) url);
        builder1.n();
    }
  }
}
