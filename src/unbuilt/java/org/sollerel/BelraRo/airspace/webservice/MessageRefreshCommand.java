package org.sollerel.BelraRo.airspace.webservice;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;
import e9.c_2;

public final class MessageRefreshCommand extends RefreshCommand {

    public final String message;

    public MessageRefreshCommand(String str) {
        super();
        n9_2.i("msg", str);
        this.message = str;
    }

    @Override
    public final String toString() {
        return c_2.d(new StringBuilder("MessageRefreshCmd(msg="), this.message, ")");
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageRefreshCommand)) {
            return false;
        }
        MessageRefreshCommand command = (MessageRefreshCommand) other;
        if (!n9_2.c(this.message, command.message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }
}
