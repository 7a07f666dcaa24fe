package org.sollerel.BelraRo.live;

import java.io.IOException;

public class LiveMsgTargetAdapter extends com.google.gson.t_2 {

    @Override
    public final void c(m7.b_2 writer, Object obj) {
        LiveMsgTarget liveMsgTarget = (LiveMsgTarget) obj;

        writer.c();

        if (liveMsgTarget.groupid != null) {
            writer.j("tag").y("group");
            writer.j("contents").y(liveMsgTarget.groupid.toString());
        } else if (liveMsgTarget.username != null) {
            writer.j("tag").y("user");
            writer.j("contents").y(liveMsgTarget.username);
        }

        writer.h();
    }

    @Override
    public final Object b(m7.a_2 jsonReader) {
        throw sneakyThrow(new IOException("Not implemented."));
    }

    // Throws a checked exception from a method that does not declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
