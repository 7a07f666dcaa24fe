package org.sollerel.BelraRo.navig;

import bindings.FlarmItemBinding;

public final class WaypointViewHolder extends androidx.recyclerview.widget.o1_2 {
   public final FlarmItemBinding binding;

   public WaypointViewHolder(FlarmItemBinding binding) {
      super(binding.root);
      this.binding = binding;
   }
}
