/*
 * Holds one list row's message text view and its drag-handle image. Both are looked up by id once,
 * when the holder is created, and TouchDragListener hands this holder to the drag helper.
 */
package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.sollerel.BelraRo.R;


public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
        this.messageView = itemView.findViewById(R.id.tv_msg);
        this.handleView = itemView.findViewById(R.id.handle);
    }

    public final TextView messageView;
    public final ImageView handleView;
}
