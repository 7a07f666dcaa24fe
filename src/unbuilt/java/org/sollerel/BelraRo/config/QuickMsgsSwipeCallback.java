package org.sollerel.BelraRo.config;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.n0_2;
import androidx.recyclerview.widget.o1_2;
import androidx.recyclerview.widget.w_2;

import dragsort.DraggableViewHolder;

import java.util.Collections;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.ItemListAdapter;

public final class QuickMsgsSwipeCallback extends w_2 {

    public final LiveUiQuickMsgsEditActivity activity;

    public QuickMsgsSwipeCallback(LiveUiQuickMsgsEditActivity activity) {
        super(0, 12);
        this.activity = activity;
    }

    @Override
    public final void a(RecyclerView recyclerView, o1_2 viewHolder) {
        super.a(recyclerView, viewHolder);
        viewHolder.a.setAlpha(1.0F);
        if (viewHolder instanceof DraggableViewHolder) {
            ((ItemViewHolder) ((DraggableViewHolder) viewHolder)).a.setBackgroundColor(-3355444);
        }
    }

    @Override
    public final void g(Canvas canvas, RecyclerView recyclerView, o1_2 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView;
        float iconInset;
        if (actionState == 1) {
            itemView = viewHolder.a;
            iconInset = (itemView.getBottom() - itemView.getTop()) / 3.0F;
            LiveUiQuickMsgsEditActivity editActivity = this.activity;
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

        super.g(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final boolean h(RecyclerView recyclerView, o1_2 source, o1_2 target) {
        if (source.f != target.f) {
            return false;
        }
        ItemListAdapter adapter = this.activity.adapter;
        int from = source.c();
        int to = target.c();
        Collections.swap(adapter.items, from, to);
        adapter.e.c(from, to);
        AppConfig.quickMessages.setValue((String[])this.activity.adapter.items.toArray(new String[1]));
        return true;
    }

    @Override
    public final void i(o1_2 viewHolder, int actionState) {
        if (actionState != 0 && viewHolder instanceof DraggableViewHolder) {
            ((ItemViewHolder) ((DraggableViewHolder) viewHolder)).a.setBackgroundColor(-7829368);
        }
    }

    @Override
    public final void j(o1_2 viewHolder, int direction) {
        int position = viewHolder.c();
        // Direction 4 deletes the message, the other direction opens it for editing
        if (direction == 4) {
            LiveUiQuickMsgsEditActivity editActivity = this.activity;
            ItemListAdapter adapter = editActivity.adapter;
            adapter.items.remove(position);
            n0_2 observable = adapter.e;
            observable.f(position);
            observable.d(position, adapter.items.size());
            AppConfig.quickMessages.setValue((String[])this.activity.adapter.items.toArray(new String[1]));
        } else {
            LiveUiQuickMsgsEditActivity editActivity = this.activity;
            if (editActivity.dialogView.getParent() != null) {
                ViewGroup parent = ((ViewGroup)this.activity.dialogView.getParent());
                parent.removeView(this.activity.dialogView);
            }

            editActivity.selectedPosition = position;
            editActivity.editDialog.J(R.string.liveEditQuickMessage);
            this.activity.messageInput.setText(((String[])AppConfig.quickMessages.getValue())[position]);
            editActivity.editDialog.M();
        }
    }

    // Drag vertically, swipe horizontally
    @Override
    public final int b(RecyclerView recyclerView, o1_2 viewHolder) {
        return 199695;
    }

    @Override
    public final void e() {
    }

    @Override
    public final void f() {
    }
}
