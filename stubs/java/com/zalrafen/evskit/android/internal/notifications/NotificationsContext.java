// Stand-in for the EVS SDK's notification forwarding context: exists while the app forwards phone
// notifications to connected glasses (a session); never without glasses, so instance stays null.
package com.zalrafen.evskit.android.internal.notifications;

import java.util.ArrayList;
import java.util.List;

public final class NotificationsContext {
    public static NotificationsContext instance;

    public Object session;
    public final Dispatcher dispatcher = new Dispatcher();

    public static NotificationsContext getInstance() {
        return instance;
    }

    public Object getSession() {
        return session;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    /** Keeps the callbacks dispatched to the session, in order. */
    public static final class Dispatcher {
        private final List<NotificationsCallback> dispatched = new ArrayList<>();

        public synchronized void dispatch(NotificationsCallback callback) {
            dispatched.add(callback);
        }

        public synchronized List<NotificationsCallback> getDispatched() {
            return new ArrayList<>(dispatched);
        }
    }
}
