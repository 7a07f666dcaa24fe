/*
 * ItemTouchHelper callback for the quick-message list of LiveUiQuickMsgsEditActivity. Dragging
 * reorders messages, and a swipe either deletes a message or opens the activity's edit dialog on
 * it. Every change to the adapter's list is written back in full to AppConfig.quickMessages, so
 * the stored array keeps the list's order. While a row is swiped, onChildDraw paints a coloured
 * band with an icon behind it, and onSelectedChanged and clearView set and then restore the row's
 * background.
 */
package org.sollerel.BelraRo.config;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;


import java.util.Collections;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.ItemListAdapter;

public final class QuickMsgsSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final LiveUiQuickMsgsEditActivity activity;

    public QuickMsgsSwipeCallback(LiveUiQuickMsgsEditActivity activity) {
        // The directions passed here are not used for movement, because getMovementFlags is
        // overridden and returns its own flags for every row.
        super(0, 12);
        this.activity = activity;
    }

    /**
     * Runs when interaction with a row ends, undoing the alpha and background changes made while
     * it was active.
     */
    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0F);
        if (viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) viewHolder).itemView.setBackgroundColor(-3355444);
        }
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView;
        float iconInset;
        // A background and icon are drawn only in action state 1; in other states the default
        // drawing below runs alone.
        if (actionState == 1) {
            itemView = viewHolder.itemView;
            // The icon is a square one third of the row height, inset from the edges by that same
            // third. Example: a row from top 0 to bottom 90 gives an inset of 30, so on a right
            // swipe the icon spans left+30 to left+60, and 30 to 60 vertically.
            iconInset = (itemView.getBottom() - itemView.getTop()) / 3.0F;
            LiveUiQuickMsgsEditActivity editActivity = this.activity;
            // A positive dX is a swipe to the right: a band from the row's left edge to dX with
            // the edit icon. Otherwise a band in a second colour runs from right+dX to the right
            // edge with the trash icon.
            if (dX > 0.0F) {
                editActivity.paint.setColor(Color.parseColor("#388E3C"));
                canvas.drawRect(new RectF((float)itemView.getLeft(), (float)itemView.getTop(), dX, (float)itemView.getBottom()), this.activity.paint);
                canvas.drawBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.action_edit), null, new RectF((float)((float)itemView.getLeft() + iconInset), (float)((float)itemView.getTop() + iconInset), (float)(itemView.getLeft() + 2 * iconInset), (float)((float)itemView.getBottom() - iconInset)), this.activity.paint);
            } else {
                editActivity.paint.setColor(Color.parseColor("#D32F2F"));
                canvas.drawRect(new RectF((float)((float)itemView.getRight() + dX), (float)itemView.getTop(), (float)itemView.getRight(), (float)itemView.getBottom()), this.activity.paint);
                canvas.drawBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.action_trash), null, new RectF((float)((float)itemView.getRight() - 2 * iconInset), (float)((float)itemView.getTop() + iconInset), (float)((float)itemView.getRight() - iconInset), (float)((float)itemView.getBottom() - iconInset)), this.activity.paint);
            }
        }

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Only rows of the same view type trade places. The two entries are swapped, the move is
     * announced and the new order is saved at once.
     */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        ItemListAdapter adapter = this.activity.adapter;
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        Collections.swap(adapter.items, from, to);
        adapter.notifyItemMoved(from, to);
        AppConfig.quickMessages.setValue((String[])this.activity.adapter.items.toArray(new String[1]));
        return true;
    }

    /**
     * Any non-zero action state gives a held row the highlight background, which clearView later
     * replaces.
     */
    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != 0 && viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) viewHolder).itemView.setBackgroundColor(-7829368);
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Direction 4 deletes the message, the other direction opens it for editing
        if (direction == 4) {
            LiveUiQuickMsgsEditActivity editActivity = this.activity;
            ItemListAdapter adapter = editActivity.adapter;
            // Removal is announced for the row and then for the range from position onward, so
            // later rows rebind with their new positions; the shorter list is then saved.
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, adapter.items.size());
            AppConfig.quickMessages.setValue((String[])this.activity.adapter.items.toArray(new String[0]));
        } else {
            LiveUiQuickMsgsEditActivity editActivity = this.activity;
            // A view can have only one parent, so the dialog view is detached from any earlier
            // parent before the dialog is shown again.
            if (editActivity.dialogView.getParent() != null) {
                ViewGroup parent = ((ViewGroup)this.activity.dialogView.getParent());
                parent.removeView(this.activity.dialogView);
            }

            editActivity.selectedPosition = position;
            editActivity.editDialog.setTitle(R.string.liveEditQuickMessage);
            // The text comes from the stored array, which matches the adapter's order because
            // every change saves the whole list.
            this.activity.messageInput.setText(((String[])AppConfig.quickMessages.getValue())[position]);
            editActivity.editDialog.show();
        }
    }

    // Drag vertically, swipe horizontally
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return 199695;
    }

    public final void e() {
    }

    public final void f() {
    }
}
