/*
 * Stateless FlagProvider singleton whose getValue touches ImportConfigViewModel.flags, then
 * returns a Boolean reached through the chained calls and casts.
 */
package app.core;

import com.google.android.gms.internal.measurement.n7_2;
import com.google.android.gms.internal.measurement.o7_2;
import com.google.android.gms.internal.measurement.p7_2;

import java.util.List;

public final class BooleanFlagProvider implements FlagProvider {
    public static final BooleanFlagProvider INSTANCE = new BooleanFlagProvider();

    @Override
    public final Object getValue() {
        // Forces the flag list to be initialized.
        List list = ImportConfigViewModel.flags;
        // A null result throws NullPointerException at booleanValue(), and a non-Boolean one
        // throws ClassCastException.
        return Boolean.valueOf(((Boolean) ((p7_2) (o7_2) n7_2.h.e.b()).a.b()).booleanValue());
    }
}
