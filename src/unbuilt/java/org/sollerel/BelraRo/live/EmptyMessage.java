package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_barcode.vb_2;

public final class EmptyMessage extends vb_2 {
    public static final EmptyMessage INSTANCE = new EmptyMessage();
}
