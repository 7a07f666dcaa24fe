/*
 * Stateless FlagProvider singleton like IntFlagProvider, but reading field H of the j7_2 object
 * instead.
 */
package app.core;

import com.google.android.gms.internal.measurement.h7_2;
import com.google.android.gms.internal.measurement.j7_2;

import java.util.List;

public final class IntFlagProviderB implements FlagProvider {
    public static final IntFlagProviderB INSTANCE = new IntFlagProviderB();

    @Override
    public final Object getValue() {
        // Forces the flag list to be initialized.
        List list = ImportConfigViewModel.flags;
        // Longs outside int range wrap silently here, so 2147483648 becomes -2147483648.
        return Integer.valueOf((int) ((Long) ((j7_2) h7_2.h.b()).H.b()).longValue());
    }
}
