/*
 * Binds a row view for one found device, looking up the address and then the name. There is no
 * inflate here, so callers pass a row view they have already inflated, and a missing view throws
 * with that view's resource name.
 */
package org.sollerel.BelraRo.activelook;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.sollerel.BelraRo.R;

/** View binding of layout activelook_scan_device: one glasses found by the scan (name and address). */
public final class ActivelookScanDeviceBinding {
    public final CardView root;
    public final TextView address;
    public final TextView name;

    public ActivelookScanDeviceBinding(CardView root, TextView address, TextView name) {
        this.root = root;
        this.address = address;
        this.name = name;
    }

    public CardView getRoot() {
        return root;
    }

    public static ActivelookScanDeviceBinding bind(View root) {
        // id follows each lookup so the thrown message names the first view that was absent.
        int id = R.id.address;
        TextView address = root.findViewById(id);
        if (address != null) {
            id = R.id.name;
            TextView name = root.findViewById(id);
            if (name != null) {
                // The row root must be a CardView for this cast to succeed.
                return new ActivelookScanDeviceBinding((CardView) root, address, name);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
