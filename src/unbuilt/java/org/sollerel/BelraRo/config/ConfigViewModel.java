package org.sollerel.BelraRo.config;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.w0_2;

public final class ConfigViewModel extends w0_2 {
    public final ba.k_2 lazyState = new ba.k_2(ConfigFactory.stateInitializer);

    public final c0_2 getState() {
        return (c0_2) lazyState.getValue();
    }
}
