/*
 * Command carrying one text; equality and hash use only that text, so two commands with the same
 * text are equal.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;


public final class ShowTextCommand extends ActivelookCommand {
    public final String text;

    public ShowTextCommand(String str) {
        super();
        // Null is rejected here, which lets hashCode call text.hashCode() without a check.
        Intrinsics.checkNotNullParameter(str, "text");
        this.text = str;
    }

    @Override
    public final String toString() {
        return "ShowEventCmd(text=" + this.text + ")";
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
        return Intrinsics.areEqual(this.text, imageleavescmd.text);
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }
}
