package org.sollerel.BelraRo.config;

import callbacks.ItemConsumer;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import functions.Function1;

public final class ValueConsumer implements ItemConsumer {
    public final Function1 target;

    public ValueConsumer(GpsRolloverLocationCallback target) {
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        n9_2.i("$tmp0", this.target);
        this.target.invoke(value);
    }
}
