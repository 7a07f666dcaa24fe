package app.pageedit;

import com.google.android.gms.internal.mlkit_vision_barcode.ac_2;

public final class TextPage extends ac_2 {
    public static final TextPage INSTANCE = new TextPage();
}
