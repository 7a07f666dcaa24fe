package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.view.MotionEvent;

import org.oscim.android.MapView;

/**
 * Wrapper class for the actual MapView that disables the view's own touch handling.
 */
public final class MapTouchView extends MapView {
    public MapTouchView(
            Context context
    ) {
        super(context, null);
    }

    /**
     * Dispatch touch events to the underlying MapView's event handling.
     */
    public final boolean dispatchTouch(MotionEvent event) {
        // This bypasses the overridden onTouchEvent, so touches reach the map only through this
        // method.
        return super.onTouchEvent(event);
    }

    /**
     * Do not handle the touch in the view itself.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false means the view system never has its touches consumed here.
        return false;
    }
}
