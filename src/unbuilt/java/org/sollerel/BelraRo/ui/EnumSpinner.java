package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import kotlin.jvm.internal.Intrinsics;

import functions.Callback;

public class EnumSpinner<E extends Enum<E>> extends AppCompatSpinner {
    public Callback onEnumSelectedListener;

    public EnumSpinner(Context context, AttributeSet attrs) {
        Intrinsics.checkNotNullParameter(context, "context");
        super(context, attrs);
    }

    public EnumSpinner(Context context, AttributeSet attrs, int i) {
        Intrinsics.checkNotNullParameter(context, "context");
        super(context, attrs, i);
    }

    public final Callback getOnEnumSelectedListener() {
        return this.onEnumSelectedListener;
    }

    public final void setOnEnumSelectedListener(Callback callback) {
        this.onEnumSelectedListener = callback;
    }
}
