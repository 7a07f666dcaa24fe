// Stand-in for the EVS SDK's record of a phone notification that may be forwarded to the glasses;
// two records are the same notification when their keys are equal.
package com.zalrafen.evskit.android.internal.notifications;

import android.app.Service;
import android.service.notification.StatusBarNotification;

public final class EvsAndroidPostedNotification {
    private final Service service;
    private final StatusBarNotification statusBarNotification;

    public EvsAndroidPostedNotification(Service service, StatusBarNotification statusBarNotification) {
        this.service = service;
        this.statusBarNotification = statusBarNotification;
    }

    public StatusBarNotification getStatusBarNotification() {
        return statusBarNotification;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EvsAndroidPostedNotification
                && statusBarNotification.getKey().equals(((EvsAndroidPostedNotification) other).statusBarNotification.getKey());
    }

    @Override
    public int hashCode() {
        return statusBarNotification.getKey().hashCode();
    }
}
