package org.sollerel.BelraRo.activelook;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import format.EarthModel;

public final class ShowTextCommand extends ActivelookCommand {
    public final String text;

    public ShowTextCommand(String str) {
        super();
        n9_2.i("text", str);
        this.text = str;
    }

    @Override
    public final String toString() {
        return EarthModel.appendAndClose(new StringBuilder("ShowEventCmd(text="), this.text, ")");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShowTextCommand)) {
            return false;
        }
        ShowTextCommand imageleavescmd = (ShowTextCommand) obj;
        return n9_2.c(this.text, imageleavescmd.text);
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }
}
