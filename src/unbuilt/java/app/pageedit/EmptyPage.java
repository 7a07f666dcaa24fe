package app.pageedit;

import com.google.android.gms.internal.mlkit_vision_barcode.ac_2;

public final class EmptyPage extends ac_2 {
    public static final EmptyPage INSTANCE = new EmptyPage();
}
