/*
 * Adapts a DownloadMapRefreshCallback into a lifecycle Observer and forwards each changed value to
 * the callback. Equality and hashCode follow the wrapped callback, so two wrappers around the same
 * callback count as the same observer.
 */
package org.sollerel.BelraRo.ui;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

public final class ObserverWrapper implements Observer {

    public final Function1 callback;

    public ObserverWrapper(DownloadMapRefreshCallback downloadMapRefreshCallback) {
        this.callback = downloadMapRefreshCallback;
    }

    @Override
    public final void onChanged(Object obj) {
        this.callback.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Observer) && (obj instanceof ObserverWrapper) && Intrinsics.areEqual(this.callback, ((ObserverWrapper) obj).callback);
    }

    @Override
    public final int hashCode() {
        return this.callback.hashCode();
    }
}
