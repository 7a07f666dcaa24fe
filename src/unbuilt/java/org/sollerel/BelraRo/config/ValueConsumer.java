package org.sollerel.BelraRo.config;

import callbacks.ItemConsumer;

import kotlin.jvm.internal.Intrinsics;

import functions.Function1;

public final class ValueConsumer implements ItemConsumer {
    public final Function1 target;

    public ValueConsumer(GpsRolloverLocationCallback target) {
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        Intrinsics.checkNotNullParameter(this.target, "$tmp0");
        this.target.invoke(value);
    }
}
