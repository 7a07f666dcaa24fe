package org.sollerel.BelraRo.navig;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import org.sollerel.BelraRo.R;

/**
 * Highlights a turnpoint row of the competition task lists while it is pressed. The click itself
 * is left to the row's click listener.
 */
public final class TurnpointTouchListener implements View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pressed look for as long as the finger is down.
                v.setBackgroundResource(R.drawable.nav_comp_turnpointbg);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A cancelled or outside touch gets the normal background back.
                v.setBackgroundResource(R.drawable.nav_comp_turnpointbg_view);
                break;
            default:
                break;
        }
        // False lets the event go on to the row's click listener.
        return false;
    }
}
