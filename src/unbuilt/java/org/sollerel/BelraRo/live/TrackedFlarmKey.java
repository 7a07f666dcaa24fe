package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

public final class TrackedFlarmKey extends FlarmKey {

    public final FlarmEntry entry;


    public TrackedFlarmKey(FlarmEntry entry) {
        super(entry.flarmKey);
        n9_2.i("entry", entry);
        this.entry = entry;
    }
}
