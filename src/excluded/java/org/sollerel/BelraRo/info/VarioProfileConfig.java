/*
 * Maps a lift value to tone settings using a list of VarioProfileConfigPoint entries that
 * interpolate treats as ordered by lift, and builds one JSON format in the static initializer.
 * interpolate chooses a case from the list size and where the lift falls. It then copies a point
 * with the lift replaced, returns a stored point unchanged, or passes two points and the lift to
 * sc_2.d. Equality, hashing and the text form depend only on the point list.
 */
package org.sollerel.BelraRo.info;

import base.Pair2;
import com.google.android.gms.internal.mlkit_vision_barcode.e2_2;
import com.google.android.gms.internal.mlkit_vision_barcode.sc_2;
import kotlin.jvm.internal.Intrinsics;

import format.ConfiguredJsonFormat;
import format.JsonFormat;
import format.JsonFormatBuilder;
import format.JsonFormatConfig;
import format.JsonFormats;
import format.JsonSettings;

import java.util.ArrayList;
import java.util.List;

public final class VarioProfileConfig {
    public static final VarioProfileConfigCompanion Companion = new VarioProfileConfigCompanion();
    /**
     * Used only when the list is empty: lift 0.0, freq 440, cycleMs 100, duty 0, with the lift
     * later replaced by the caller's value.
     */
    public static final VarioProfileConfigPoint defaultPoint = new VarioProfileConfigPoint(0.0d, 440, 100, 0);
    public static final ConfiguredJsonFormat json;
    public static final kotlinx.serialization.b_2[] serializers;
    public final List<VarioProfileConfigPoint> points;

    static {
        // JsonSettings applies its options to a builder seeded from the default format. The checks
        // below reject contradictory combinations before the builder's values are frozen into a
        // JsonFormatConfig.
        JsonSettings settings = JsonSettings.INSTANCE;
        JsonFormat from = JsonFormats.DEFAULT;
        Intrinsics.checkNotNullParameter(from, "from");
        JsonFormatBuilder builder = new JsonFormatBuilder(from);
        settings.apply(builder);
        // Array polymorphism carries the type in the array itself, so any discriminator other than
        // "type" is rejected.
        if (builder.useArrayPolymorphism && !Intrinsics.areEqual(builder.classDiscriminator, "type")) {
            throw new IllegalArgumentException("Class discriminator should not be specified when array polymorphism is specified"
                    .toString());
        }
        boolean prettyPrint = builder.prettyPrint;
        String indent = builder.prettyPrintIndent;
        // Without pretty printing only the default four-space indent is accepted. With pretty
        // printing a non-default indent goes through the character scan below.
        if (!prettyPrint) {
            if (!Intrinsics.areEqual(indent, "    ")) {
                throw new IllegalArgumentException("Indent should not be specified when default printing mode is used"
                        .toString());
            }
        } else if (!Intrinsics.areEqual(indent, "    ")) {
            // A custom indent may only consist of whitespace characters
            int i = 0;
            int allWhitespace;
            while (true) {
                if (i >= indent.length()) {
                    allWhitespace = 1;
                    break;
                }
                char charAt = indent.charAt(i);
                i++;
                // The scan stops at the first character that is not a space, tab, CR or LF. For
                // example, "\t\t" passes, while "--" fails on its first character and the message
                // echoes the whole indent.
                if ((charAt != ' ' && charAt != '\t' && charAt != '\r' && charAt != '\n' ? 0 : 1) == 0) {
                    allWhitespace = 0;
                    break;
                }
            }
            if (allWhitespace == 0) {
                String message = "Only whitespace, tab, newline and carriage return are allowed as pretty print symbols. Had " + indent;
                throw new IllegalArgumentException(message.toString());
            }
        }
        // The argument order must match the JsonFormatConfig constructor exactly, because several
        // adjacent parameters share the same type and a swap would still compile.
        JsonFormatConfig config = new JsonFormatConfig(builder.encodeDefaults, builder.ignoreUnknownKeys, builder.isLenient,
                builder.allowStructuredMapKeys, builder.prettyPrint, builder.explicitNulls, builder.prettyPrintIndent,
                builder.coerceInputValues, builder.useArrayPolymorphism, builder.classDiscriminator,
                builder.allowSpecialFloatingPointValues, builder.useAlternativeNames);
        json = new ConfiguredJsonFormat(config, builder.serializersModule);
        // Holds one d_2 entry built around the point serializer.
        serializers = new kotlinx.serialization.b_2[]{new kotlinx.serialization.internal.d_2(0, VarioProfileConfigPointSerializer.INSTANCE)};
    }

    /**
     * Deserialization constructor: bit 1 of seenFields marks the points field. If that bit is
     * clear, the plugin helper throws, and the following throw null only keeps the compiler
     * satisfied.
     */
    public VarioProfileConfig(int seenFields, List<VarioProfileConfigPoint> points) {
        if (1 != (seenFields & 1)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seenFields, 1, VarioProfileConfigSerializer.descriptor);
            throw null;
        }
        this.points = points;
    }

    /**
     * The branches assume points is sorted by ascending lift, which nothing here checks. An empty
     * list falls back to defaultPoint, and a single point is reused for every lift.
     */
    public final VarioProfileConfigPoint interpolate(double lift) {
        List<VarioProfileConfigPoint> table = points;
        if (table.isEmpty()) {
            // Mask 14 sets bits 2, 4 and 8, so freq, cycleMs and duty come from defaultPoint while
            // the lift is the caller's value (bit 1 is clear).
            return VarioProfileConfigPoint.copy(defaultPoint, lift, 0, 0, 0, 14);
        }
        if (table.size() == 1) {
            return VarioProfileConfigPoint.copy((VarioProfileConfigPoint) kotlin.collections.q_2.O(table), lift, 0, 0, 0, 14);
        }
        // A lift below the point from q_2.O uses the two first entries, so values outside the
        // table are extended from the nearest pair rather than clamped.
        if (lift < ((VarioProfileConfigPoint) kotlin.collections.q_2.O(table)).lift) {
            return sc_2.d(table.get(0), table.get(1), lift);
        }
        // Lifts above the point from q_2.U are handled the same way, using the entry at
        // e2_2.s(table) - 1 together with that point.
        if (lift > ((VarioProfileConfigPoint) kotlin.collections.q_2.U(table)).lift) {
            return sc_2.d(table.get(e2_2.s(table) - 1), (VarioProfileConfigPoint) kotlin.collections.q_2.U(table), lift);
        }
        Iterable iterable = table;
        // Each Pair2 from q_2.l0 is read as a lower and an upper point, and each pair is tested in
        // list order.
        for (Pair2 pair : (ArrayList<Pair2>) kotlin.collections.q_2.l0(iterable,
                (Iterable) kotlin.collections.q_2.L(iterable, 1))) {
            VarioProfileConfigPoint lower = (VarioProfileConfigPoint) pair.getFirst();
            VarioProfileConfigPoint upper = (VarioProfileConfigPoint) pair.getSecond();
            double lowerLift = lower.lift;
            // An exact hit on a lower point's lift returns that stored point itself, not a copy.
            if ((lowerLift == lift ? 1 : 0) != 0) {
                return lower;
            }
            // Both bounds are strict, so a lift equal to an upper point's lift is handled by the
            // next pair's exact-match test, or by the final return for the last point.
            if (lift > lowerLift && lift < upper.lift) {
                return sc_2.d(lower, upper, lift);
            }
        }
        // Reached when no pair matched, for example when the lift equals the last point's lift. It
        // makes the same call as the above-range branch.
        return sc_2.d(table.get(e2_2.s(table) - 1), (VarioProfileConfigPoint) kotlin.collections.q_2.U(table), lift);
    }

    /**
     * Direct constructor: the list is stored as given, and null is not checked here.
     */
    public VarioProfileConfig(List<VarioProfileConfigPoint> points) {
        this.points = points;
    }

    /**
     * Two configs are equal exactly when their point lists are equal, which relies on
     * VarioProfileConfigPoint.equals for each element.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VarioProfileConfig)) {
            return false;
        }
        VarioProfileConfig other = (VarioProfileConfig) obj;
        if (!Intrinsics.areEqual(points, other.points)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return points.hashCode();
    }

    @Override
    public final String toString() {
        return "VarioProfileConfig(confTable=" + points + ")";
    }
}
