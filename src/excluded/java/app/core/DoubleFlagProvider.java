/*
 * Stateless FlagProvider singleton that touches ImportConfigViewModel.flags, then returns the
 * Double reached through the chained calls and casts.
 */
package app.core;

import com.google.android.gms.internal.measurement.a9_2;
import com.google.android.gms.internal.measurement.y8_2;

import java.util.List;

public final class DoubleFlagProvider implements FlagProvider {
    public static final DoubleFlagProvider INSTANCE = new DoubleFlagProvider();

    @Override
    public final Object getValue() {
        // Forces the flag list to be initialized.
        List list = ImportConfigViewModel.flags;
        // Unboxed then reboxed, so a null result throws NullPointerException.
        return Double.valueOf(((Double) ((a9_2) y8_2.h.b()).b.b()).doubleValue());
    }
}
