/*
 * Builds the scan screen's binding by inflating the layout or by binding an existing root. bind
 * looks up the list, the disconnect button and the hint in that order and throws when any is
 * missing. The id variable always holds the last id searched, so the exception names the first
 * view not found.
 */
package org.sollerel.BelraRo.activelook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.sollerel.BelraRo.R;

/** View binding of layout activelook_scan: the list of glasses found, the disconnect button and the hint. */
public final class ActivelookScanBinding {
    public final LinearLayout rootView;
    public final RecyclerView devList;
    public final Button disconnect;
    public final TextView scanDescr;

    public ActivelookScanBinding(LinearLayout rootView, RecyclerView devList, Button disconnect, TextView scanDescr) {
        this.rootView = rootView;
        this.devList = devList;
        this.disconnect = disconnect;
        this.scanDescr = scanDescr;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivelookScanBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly; the root is added by hand when asked, and bind
        // receives the inflated root either way.
        View root = inflater.inflate(R.layout.activelook_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivelookScanBinding bind(View root) {
        // For example, when the list is found but the disconnect button is not, id is still
        // R.id.disconnect when the exception is built.
        int id = R.id.devList;
        RecyclerView devList = root.findViewById(id);
        if (devList != null) {
            id = R.id.disconnect;
            Button disconnect = root.findViewById(id);
            if (disconnect != null) {
                id = R.id.scanDescr;
                TextView scanDescr = root.findViewById(id);
                if (scanDescr != null) {
                    // The root must be a LinearLayout, otherwise the cast throws
                    // ClassCastException.
                    return new ActivelookScanBinding((LinearLayout) root, devList, disconnect, scanDescr);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
