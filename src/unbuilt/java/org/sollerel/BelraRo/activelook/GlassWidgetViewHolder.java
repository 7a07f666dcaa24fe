package org.sollerel.BelraRo.activelook;

import androidx.cardview.widget.CardView;

import databinding.WidgetCardBinding;

public final class GlassWidgetViewHolder extends androidx.recyclerview.widget.o1_2 {
    public final WidgetCardBinding binding;

    public GlassWidgetViewHolder(WidgetCardBinding binding) {
         super((CardView) binding.root);
         this.binding = binding;
    }
}
