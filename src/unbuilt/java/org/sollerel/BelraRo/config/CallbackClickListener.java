package org.sollerel.BelraRo.config;

import android.content.DialogInterface;

import core.Unit;

public final class CallbackClickListener
implements DialogInterface.OnClickListener {
    public final int kind;
    public final kotlin.coroutines.g_2 continuation;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n2) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            default: {
                this.continuation.j(unit);
                return;
            }
            case 15: {
                this.continuation.j(unit);
                return;
            }
            case 14: {
                this.continuation.j(unit);
                return;
            }
            case 13: {
                this.continuation.j(null);
                return;
            }
            case 12: {
                this.continuation.j(n2);
                return;
            }
            case 11: {
                this.continuation.j(null);
                return;
            }
            case 10: {
                this.continuation.j(null);
                return;
            }
            case 9: {
                this.continuation.j(true);
                return;
            }
            case 8: {
                this.continuation.j(false);
                return;
            }
            case 7: {
                this.continuation.j(true);
                return;
            }
            case 6: {
                this.continuation.j(false);
                return;
            }
            case 5: {
                this.continuation.j(unit);
                return;
            }
            case 4: {
                this.continuation.j(null);
                return;
            }
            case 3: {
                this.continuation.j(null);
                return;
            }
            case 2: {
                this.continuation.j(false);
                return;
            }
            case 1: {
                this.continuation.j(true);
                return;
            }
            case 0: 
        }
        this.continuation.j(null);
    }

    public CallbackClickListener(int n2, kotlin.coroutines.m_2 continuation) {
        this.kind = n2;
        this.continuation = continuation;
    }
}
