/*
 * RecyclerView holder that keeps the item binding next to its root view, so callers can reach the
 * row's child views.
 */
package org.sollerel.BelraRo.live;

public final class FlarmViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final LivetrackFlarmItemBinding binding;

    public FlarmViewHolder(LivetrackFlarmItemBinding b) {
        super(b.root);
        this.binding = b;
    }
}
