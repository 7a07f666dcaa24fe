/*
 * RecyclerView holder that keeps a scan-device binding and uses its root CardView as the item
 * view.
 */
package org.sollerel.BelraRo.activelook;

import androidx.cardview.widget.CardView;


public final class GlassWidgetViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ActivelookScanDeviceBinding binding;

    public GlassWidgetViewHolder(ActivelookScanDeviceBinding binding) {
         // The binding's root is cast to CardView, so the layout's root view must be a CardView.
         super((CardView) binding.root);
         this.binding = binding;
    }
}
