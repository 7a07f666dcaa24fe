/*
 * Adapts a GpsSyncStateObserver, used as a Kotlin Function1, to an RxJava Consumer. Each value
 * accepted is handed unchanged to the target's invoke.
 */
package org.sollerel.BelraRo.config;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

public final class ValueConsumer implements Consumer<Object> {
    public final Function1 target;

    public ValueConsumer(GpsSyncStateObserver target) {
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        Intrinsics.checkNotNullParameter(this.target, "$tmp0");
        this.target.invoke(value);
    }
}
