package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.o1_2;

import org.sollerel.BelraRo.R;

import reorder.DraggableItem;

public final class ItemViewHolder extends o1_2 implements DraggableItem {
    public ItemViewHolder(View itemView) {
        super(itemView);
        this.messageView = itemView.findViewById(R.id.tv_msg);
        this.handleView = itemView.findViewById(R.id.handle);
    }

    public final TextView messageView;
    public final ImageView handleView;
}
