// Stand-in for the EVS SDK's touch listener of its floating preview window: dragging the window
// moves it on the screen.
package com.zalrafen.evskit.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class OnFloatyTouchListener implements View.OnTouchListener {
    private final Context context;
    private int startX;
    private int startY;
    private float touchX;
    private float touchY;

    public OnFloatyTouchListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return false;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                params.x = startX + Math.round(event.getRawX() - touchX);
                params.y = startY + Math.round(event.getRawY() - touchY);
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(view, params);
                return true;
            default:
                return false;
        }
    }
}
