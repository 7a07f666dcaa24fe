/*
 * Handles button clicks on the configuration import screen. Kind 3 calls ConfigExporter.launch
 * with the activity and leaves it open. Every other kind, including unknown values, closes the
 * activity with finish.
 */
package org.sollerel.BelraRo.config;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ImportConfigClickListener
implements View.OnClickListener {
    public final int kind;
    public final ImportConfigActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default:
            case 4: {
                ImportConfigActivity importConfigActivity = this.activity;
                int n2 = ImportConfigActivity.defaultMode;
                // Throws if the stored activity is null, with this$0 named in the message.
                Intrinsics.checkNotNullParameter(importConfigActivity, "this$0");
                importConfigActivity.finish();
                return;
            }
            case 3: {
                ImportConfigActivity importConfigActivity = this.activity;
                int n2 = ImportConfigActivity.defaultMode;
                Intrinsics.checkNotNullParameter(importConfigActivity, "this$0");
                ConfigExporter.launch(importConfigActivity);
                return;
            }
            case 2: {
                ImportConfigActivity importConfigActivity = this.activity;
                int n2 = ImportConfigActivity.defaultMode;
                Intrinsics.checkNotNullParameter(importConfigActivity, "this$0");
                importConfigActivity.finish();
                return;
            }
            case 1: {
                ImportConfigActivity importConfigActivity = this.activity;
                int n2 = ImportConfigActivity.defaultMode;
                Intrinsics.checkNotNullParameter(importConfigActivity, "this$0");
                importConfigActivity.finish();
                return;
            }
            case 0: 
        }
        ImportConfigActivity importConfigActivity = this.activity;
        int n2 = ImportConfigActivity.defaultMode;
        Intrinsics.checkNotNullParameter(importConfigActivity, "this$0");
        importConfigActivity.finish();
    }

    public ImportConfigClickListener(ImportConfigActivity importConfigActivity, int n2) {
        this.kind = n2;
        this.activity = importConfigActivity;
    }
}
