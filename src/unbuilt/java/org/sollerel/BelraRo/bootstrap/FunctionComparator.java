package org.sollerel.BelraRo.bootstrap;

import kotlin.jvm.internal.Intrinsics;

import functions.CompareFunction;

import java.util.Comparator;

import org.sollerel.BelraRo.live.LiveUiMessagesFragment;
import org.sollerel.BelraRo.widget.MapCenterDialogFragment;

public final class FunctionComparator implements Comparator {
    public final CompareFunction compareFunction;
    public final int kind;

    public FunctionComparator(CompareFunction compareFunction, int kind) {
        this.kind = kind;
        this.compareFunction = compareFunction;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                CompareFunction compareFunction = this.compareFunction;
                Intrinsics.checkNotNullParameter(compareFunction, "$tmp0");
                return ((Number) compareFunction.invoke(a, b)).intValue();
            case 1: {
                int marker = LiveUiMessagesFragment.CLASS_MARKER;
                return ((Number) this.compareFunction.invoke(a, b)).intValue();
            }
            default: {
                int marker = MapCenterDialogFragment.CLASS_MARKER;
                return ((Number) this.compareFunction.invoke(a, b)).intValue();
            }
        }
    }
}
