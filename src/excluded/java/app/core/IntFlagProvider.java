/*
 * Stateless FlagProvider singleton that touches ImportConfigViewModel.flags, then returns a Long
 * narrowed to Integer.
 */
package app.core;

import com.google.android.gms.internal.measurement.a9_2;
import com.google.android.gms.internal.measurement.y8_2;

import java.util.List;

public final class IntFlagProvider implements FlagProvider {
    public static final IntFlagProvider INSTANCE = new IntFlagProvider();

    @Override
    public final Object getValue() {
        // Forces the flag list to be initialized.
        List list = ImportConfigViewModel.flags;
        // The int cast keeps only the low 32 bits, so 4294967301 becomes 5.
        return Integer.valueOf((int) ((Long) ((a9_2) y8_2.h.b()).c.b()).longValue());
    }
}
