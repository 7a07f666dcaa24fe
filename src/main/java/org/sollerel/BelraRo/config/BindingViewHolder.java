/*
 * RecyclerView holder for one airspace obstacles row. It keeps the generated binding and passes
 * its root view up as the item view.
 */
package org.sollerel.BelraRo.config;

import androidx.recyclerview.widget.RecyclerView;

import org.sollerel.BelraRo.databinding.AirspaceObstclesItemBinding;

public final class BindingViewHolder
extends RecyclerView.ViewHolder {
    public final AirspaceObstclesItemBinding binding;

    public BindingViewHolder(AirspaceObstclesItemBinding listRowBinding) {
        super(listRowBinding.root);
        this.binding = listRowBinding;
    }
}
