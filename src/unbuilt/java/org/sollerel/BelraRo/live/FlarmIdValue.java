package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

public final class FlarmIdValue extends FlarmKey {

    public FlarmIdValue(String flarmid) {
        super(flarmid);
        n9_2.i("flarmid", flarmid);
    }
}
