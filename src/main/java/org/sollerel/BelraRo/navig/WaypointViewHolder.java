/*
 * Row holder for the waypoint list, keeping the item binding whose root view is the row.
 */
package org.sollerel.BelraRo.navig;

public final class WaypointViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
   public final NavigationTaskXcItemBinding binding;

   public WaypointViewHolder(NavigationTaskXcItemBinding binding) {

      super(binding.root);
      this.binding = binding;
   }
}
