/*
 * Binds the tabbed screen layout: a TabLayout and a ViewPager under a LinearLayout root. inflate
 * creates the layout with or without a parent, and bind checks that both children exist.
 */
package org.sollerel.BelraRo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.sollerel.BelraRo.R;

/** View binding of layout/viewpager.xml: a TabLayout above a ViewPager. */
public final class ViewpagerBinding {
    public final LinearLayout rootView;
    public final TabLayout tabs;
    public final ViewPager pager;

    public ViewpagerBinding(LinearLayout rootView, TabLayout tabs, ViewPager pager) {
        this.rootView = rootView;
        this.tabs = tabs;
        this.pager = pager;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Without a parent the root is inflated detached and gets no layout parameters from a
     * container.
     */
    public static ViewpagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewpagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.viewpager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewpagerBinding bind(View rootView) {
        // The tabs are looked up under the id sliding_tabs and the pager under viewpager. id keeps
        // the last id tried, so the exception names whichever view was missing first.
        int id = R.id.sliding_tabs;
        TabLayout tabs = rootView.findViewById(id);
        if (tabs != null) {
            id = R.id.viewpager;
            ViewPager pager = rootView.findViewById(id);
            if (pager != null) {
                return new ViewpagerBinding((LinearLayout) rootView, tabs, pager);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
