/*
 * Inflates or wraps a widget_settings layout and holds its root, toolbar and settings column; bind
 * fails if either child is missing.
 */
package org.sollerel.BelraRo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import org.sollerel.BelraRo.R;

/** View binding of layout widget_settings: the toolbar and the column the settings rows go into. */
public final class WidgetSettingsBinding {
    public final LinearLayout rootView;
    public final Toolbar actionBar;
    public final LinearLayout settingsArea;

    public WidgetSettingsBinding(LinearLayout rootView, Toolbar actionBar, LinearLayout settingsArea) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.settingsArea = settingsArea;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WidgetSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so the root of this layout comes back rather than the
        // parent; it is added to the parent by hand when asked.
        View root = inflater.inflate(R.layout.widget_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetSettingsBinding bind(View rootView) {
        // id holds the ID of the view being looked up at each step, so the exception below names
        // the first one missing.
        int id = R.id.actionBar;
        Toolbar actionBar = rootView.findViewById(id);
        if (actionBar != null) {
            id = R.id.settingsArea;
            LinearLayout settingsArea = rootView.findViewById(id);
            if (settingsArea != null) {
                // The root must be a LinearLayout, or the cast throws.
                return new WidgetSettingsBinding((LinearLayout) rootView, actionBar, settingsArea);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
