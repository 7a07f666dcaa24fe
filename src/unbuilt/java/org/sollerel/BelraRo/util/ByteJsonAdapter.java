package org.sollerel.BelraRo.util;

import android.util.Base64;

import com.google.gson.t_2;

import m7.a_2;
import m7.b_2;

public class ByteJsonAdapter extends t_2 {
    @Override
    public final void c(b_2 out, Object obj) {
        byte[] array = (byte[])obj;

        out.y(Base64.encodeToString(array, Base64.NO_WRAP));
    }

    @Override
    public final Object b(a_2 in) {
        return Base64.decode(in.D(), Base64.NO_WRAP);
    }
}
