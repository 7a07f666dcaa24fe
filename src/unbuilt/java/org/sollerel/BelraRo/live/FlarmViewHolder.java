package org.sollerel.BelraRo.live;

import viewbinding.FlarmItemBinding;

public final class FlarmViewHolder extends androidx.recyclerview.widget.o1_2 {
    public final FlarmItemBinding binding;

    public FlarmViewHolder(FlarmItemBinding b) {
        super(b.root);
        this.binding = b;
    }
}
