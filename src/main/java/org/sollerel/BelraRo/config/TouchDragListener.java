/*
 * Starts a drag of a list row as soon as its handle is pressed. The adapter's owner must be a
 * LiveUiQuickMsgsEditActivity, whose itemTouchHelper performs the drag.
 */
package org.sollerel.BelraRo.config;

import android.view.MotionEvent;
import android.view.View;



import org.sollerel.BelraRo.activelook.ItemListAdapter;

public final class TouchDragListener implements View.OnTouchListener {
    public final ItemListAdapter owner;
    public final ItemViewHolder viewHolder;

    public TouchDragListener(ItemListAdapter owner, ItemViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only the initial press starts a drag; move and up events do nothing here.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // the drag handle was touched: start dragging the row
            ((LiveUiQuickMsgsEditActivity) owner.owner).itemTouchHelper.startDrag(viewHolder);
        }
        // Returning false leaves the event unconsumed, so the view's other handling still runs.
        return false;
    }
}
