package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

public final class ErrorEvent  extends   LiveGroupUpdate {
    public final String error;
    public final LiveAction action;

    public ErrorEvent(String error, LiveAction liveAction) {
        n9_2.i("error", error);
        n9_2.i("action", liveAction);
        this.error = error;
        this.action = liveAction;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorEvent)) {
            return false;
        }
        ErrorEvent errorEvent = (ErrorEvent) obj;
        if (!n9_2.c(this.error, errorEvent.error)) {
            return false;
        }
        return n9_2.c(this.action, errorEvent.action);
    }

    @Override
    public int hashCode() {
        return (this.error.hashCode() * 31) + this.action.hashCode();
    }

    @Override
    public String toString() {
        return "Error(error=" + this.error + ", action=" + this.action + ")";
    }
}
