/*
 * Stateless FlagProvider singleton returning a Boolean reached through chained calls and casts,
 * without touching ImportConfigViewModel.flags first.
 */
package app.core;

import com.google.android.gms.internal.measurement.w7_2;
import com.google.android.gms.internal.measurement.x7_2;
import com.google.android.gms.internal.measurement.z7_2;

final public class BooleanFlagProviderB implements FlagProvider {
        public static final BooleanFlagProviderB INSTANCE = new BooleanFlagProviderB();

        @Override
        public final Object getValue() {
            // A non-Boolean result throws ClassCastException, and null fails at unboxing.
            return Boolean.valueOf(((Boolean) ((z7_2) (x7_2) w7_2.h.e.b()).a.b()).booleanValue());
        }
    }
