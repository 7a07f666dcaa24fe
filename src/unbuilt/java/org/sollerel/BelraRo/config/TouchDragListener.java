package org.sollerel.BelraRo.config;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.w_2;
import androidx.recyclerview.widget.y_2;

import java.util.WeakHashMap;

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
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            final y_2 itemTouchHelper = ((LiveUiQuickMsgsEditActivity) owner.dragStartListener).itemTouchHelper;
            final w_2 cb = itemTouchHelper.m;
            final RecyclerView parent = itemTouchHelper.r;
            int dragFlags = cb.b(parent, viewHolder);
            WeakHashMap map = h1.a1_2.a;
            final int layoutDirection = h1.j0_2.d(parent);
            // turn the relative (start/end) flags into absolute (left/right) ones
            final int relativeFlags = dragFlags & 0x303030;
            if (relativeFlags != 0) {
                int absoluteFlags = dragFlags & ~relativeFlags;
                int converted;
                if (layoutDirection == 0) {
                    converted = relativeFlags >> 2;
                } else {
                    int shifted = relativeFlags >> 1;
                    absoluteFlags |= ~0x303030 & shifted;
                    converted = (shifted & 0x303030) >> 2;
                }
                dragFlags = absoluteFlags | converted;
            }
            final boolean isLongPressDraggingEnabled = (dragFlags & 0xff0000) != 0;
            if (!isLongPressDraggingEnabled) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
                return false;
            }

            if (viewHolder.a.getParent() != itemTouchHelper.r) {
                Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
                return false;
            }

            VelocityTracker velocityTracker = itemTouchHelper.t;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }

            itemTouchHelper.t = VelocityTracker.obtain();
            itemTouchHelper.i = 0.0F;
            itemTouchHelper.h = 0.0F;
            itemTouchHelper.s(viewHolder, 2);
        }

        return false;
    }
}
