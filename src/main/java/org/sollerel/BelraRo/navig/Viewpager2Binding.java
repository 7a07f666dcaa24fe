package org.sollerel.BelraRo.navig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.sollerel.BelraRo.R;

/** View binding of layout/viewpager2.xml: a TabLayout above a ViewPager2 (the competition task screen). */
public final class Viewpager2Binding {
    public final LinearLayout rootView;
    public final TabLayout tabs;
    public final ViewPager2 pager;

    public Viewpager2Binding(LinearLayout rootView, TabLayout tabs, ViewPager2 pager) {
        this.rootView = rootView;
        this.tabs = tabs;
        this.pager = pager;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static Viewpager2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and then added, so bind gets the inflated view and not the parent.
        View root = inflater.inflate(R.layout.viewpager2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static Viewpager2Binding bind(View rootView) {
        // id always holds the view being looked up, so the exception names the one that is
        // missing.
        int id = R.id.sliding_tabs;
        TabLayout tabs = rootView.findViewById(id);
        if (tabs != null) {
            id = R.id.viewpager;
            ViewPager2 pager = rootView.findViewById(id);
            if (pager != null) {
                // The layout's root must be a LinearLayout, or the cast throws.
                return new Viewpager2Binding((LinearLayout) rootView, tabs, pager);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
