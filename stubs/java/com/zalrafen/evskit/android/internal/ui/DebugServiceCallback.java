// Stand-in for the EVS SDK's services callback of its debug options screen (kind 0): a change of
// the glasses' services state refreshes the screen.
package com.zalrafen.evskit.android.internal.ui;

public final class DebugServiceCallback {
    private final int kind;
    private final EvsDebugOptionsActivity activity;

    public DebugServiceCallback(int kind, EvsDebugOptionsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onChanged() {
        activity.updateUi();
    }
}
