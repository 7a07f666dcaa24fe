// Stand-in for the EVS SDK's notification callback (its kind says which event: 9 = the phone's
// notifications changed).
package com.zalrafen.evskit.android.internal.notifications;

public final class NotificationsCallback {
    public final int kind;

    public NotificationsCallback(int kind) {
        this.kind = kind;
    }
}
