package org.sollerel.BelraRo.config;

import androidx.recyclerview.widget.o1_2;

import databinding.ListRowBinding;

public final class BindingViewHolder
extends o1_2 {
    public final ListRowBinding binding;

    public BindingViewHolder(ListRowBinding listRowBinding) {
        super(listRowBinding.root);
        this.binding = listRowBinding;
    }
}
