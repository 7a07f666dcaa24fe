/*
 * Binds a menu command row whose layout is a single TextView, so the root and text1 are the same
 * view.
 */
package org.sollerel.BelraRo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout/map_center_dialog_cmd.xml: one command of the map's long-press menu. */
public final class MapCenterDialogCmdBinding {
    public final TextView rootView;
    public final TextView text1;

    public MapCenterDialogCmdBinding(TextView rootView, TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    public TextView getRoot() {
        return rootView;
    }

    /**
     * parent must not be null when attachToParent is true, because it is then used for addView.
     */
    public static MapCenterDialogCmdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_center_dialog_cmd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Both fields are the root cast to TextView, so a root of another type throws
     * ClassCastException. A null root throws NullPointerException with the message rootView.
     */
    public static MapCenterDialogCmdBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new MapCenterDialogCmdBinding((TextView) rootView, (TextView) rootView);
    }
}
