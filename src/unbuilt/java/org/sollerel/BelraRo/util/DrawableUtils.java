package org.sollerel.BelraRo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short messages to the user (toasts), from any thread. */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** Shows text as a toast; a long one when longDuration (warnings). */
    public static void showMessage(final Context ctx, final String text, final boolean longDuration) {
        if (ctx == null || text == null)
            return;
        final Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Runnable show = () -> Toast.makeText(appCtx, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }

    public static void showMessage(Context ctx, int resId, boolean longDuration) {
        if (ctx != null)
            showMessage(ctx, ctx.getString(resId), longDuration);
    }

    public static void showMessage(Context ctx, String text) {
        showMessage(ctx, text, false);
    }

    public static void showToast(Context ctx, String text) {
        showMessage(ctx, text, false);
    }
}
