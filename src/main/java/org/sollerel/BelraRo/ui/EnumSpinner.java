/*
 * Spinner typed by an enum that only stores a selection callback. Neither constructor connects it
 * to selection events, and nothing in this class invokes it.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

public class EnumSpinner<E extends Enum<E>> extends AppCompatSpinner {
    public Function1 onEnumSelectedListener;

    public EnumSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The null check runs after super, so the superclass constructor receives the context
        // before it is checked.
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public EnumSpinner(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final Function1 getOnEnumSelectedListener() {
        return this.onEnumSelectedListener;
    }

    public final void setOnEnumSelectedListener(Function1 callback) {
        this.onEnumSelectedListener = callback;
    }
}
