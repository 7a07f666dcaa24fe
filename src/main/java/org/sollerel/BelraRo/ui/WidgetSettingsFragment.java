/*
 * Settings page for one group of widgets. onCreateView builds a toolbar titled with the group name
 * and one view per Widget in list order, groups rows under collapsible dividers, then resets each
 * widget and updates its visibility. show adds the page over the activity's content on the back
 * stack, and the toolbar's back arrow pops it. Each time the page stops, the update callback runs;
 * when its view is destroyed, its help tooltip is hidden. The tooltips field is set only in
 * onCreateView, so F throws if the view was never created.
 */
package org.sollerel.BelraRo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.jvm.functions.Function0;
import app.widget.settings.CollapsibleDivider;
import app.widget.settings.WidgetSeparator;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.ConfigFactory;
import org.sollerel.BelraRo.help.HelpTooltips;
import org.sollerel.BelraRo.widget.Widget;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class WidgetSettingsFragment extends DialogFragment {
    public static final int DEFAULT_VALUE;

    public final String title;
    public final List<Widget> widgets;
    public HelpTooltips tooltips;

    /**
     * Starts as ConfigFactory.DEFAULT_RESULT; callers may replace it before the page stops.
     */
    public Function0<?> updateCallback;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * The list may contain nulls; each null is drawn as a separator.
     */
    public WidgetSettingsFragment(String str, List<Widget> list) {
        super();
        Intrinsics.checkNotNullParameter(list, "settings");
        Intrinsics.checkNotNullParameter(str, "wtitle");
        this.widgets = list;
        this.title = str;
        this.updateCallback = ConfigFactory.DEFAULT_RESULT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // X calls requireActivity, which throws IllegalStateException if the fragment is not
        // attached.
        FragmentActivity ctx = X();
        this.tooltips = new HelpTooltips(ctx);

        View v = inflater.inflate(R.layout.widget_settings, container, false);
        int i = R.id.actionBar;
        // The ids are looked up by hand. If either view is missing, i holds that id and the
        // exception at the end names it.
        Toolbar toolbar = (Toolbar) v.findViewById(i);
        if (toolbar != null) {
            i = R.id.settingsArea;
            LinearLayout linearLayout = (LinearLayout) v.findViewById(i);
            if (linearLayout != null) {
                WidgetSettingsBinding binding = new WidgetSettingsBinding((LinearLayout) v, toolbar, linearLayout);
                LinearLayout settingsArea = (LinearLayout) binding.settingsArea;

                Intrinsics.checkNotNullExpressionValue(settingsArea, "binding.settingsArea");

                ((Toolbar) binding.actionBar).setTitle(getString(R.string.pagesetCustomizePageConfigureWidgetTitle) + ": " + this.title);
                ((Toolbar) binding.actionBar).setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
                ((Toolbar) binding.actionBar).setNavigationOnClickListener(view -> getParentFragmentManager().popBackStack());

                List<Widget> list = this.widgets;
                CollapsibleDivider tmpSelected = null;
                for (Widget item : list) {
                        Widget seperator = item;
                        // A null entry becomes a new WidgetSeparator, so every position still gets
                        // a view.
                        if (seperator == null)
                            seperator = new WidgetSeparator();

                        View inflated = seperator.createView(this);
                        // A view with no layout params gets full width (-1), wrap-content height
                        // (-2) and 5-pixel top and bottom margins.
                        if (inflated.getLayoutParams() == null) {
                            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                            params.setMargins(0,5,0,5);
                            inflated.setLayoutParams(params);
                        }

                        // a divider starts a new group; following items join it when it is collapsible
                        if (seperator.isResizable()) {
                            // Only a divider reporting isCollapsed collects the following rows in
                            // its children. Any other divider ends the previous group, so rows
                            // after it belong to no divider. For example, collapsed A, rows r1 and
                            // r2, then uncollapsed B and row r3 gives A.children = [r1, r2], with
                            // r3 in no group.
                            if (seperator.isCollapsed())
                                tmpSelected = (CollapsibleDivider) seperator; else
                                tmpSelected = null;
                        } else {
                            if (tmpSelected != null)
                                tmpSelected.children.add(inflated);
                        }

                        // Every view is added to the settings area, whether grouped or not.
                        settingsArea.addView(inflated);
                }

                // This second pass starts only after every widget's view has been added.
                for (Widget item : list) {
                    Widget widget = item;
                    if (widget != null) {
                        widget.reset();
                    }

                    if (widget instanceof WidgetItem) {
                        ((WidgetItem) widget).updateVisibility();
                    }
                }

                LinearLayout root = binding.getRoot();
                Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                return root;
            }
        }

        // Reached only when the toolbar or the settings area is missing; getResourceName turns the
        // missing id into its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(i)));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // F throws if tooltips was never set, so this relies on onCreateView having run.
        F();
    }

    /** The view goes: its help tooltip is hidden. */
    public void F() {
        HelpTooltips tooltips = this.tooltips;
        if (tooltips != null) {
            tooltips.hide();
            tooltips.anchor = null;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tooltips");
        throw null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop runs each time the fragment stops, not only when the page closes, so the callback
        // can run more than once.
        H();
    }

    /** The settings were closed: the callback redraws what they change. */
    public void H() {
        this.updateCallback.invoke();
    }

    /** requireActivity(): the name the settings rows (WidgetItem and app.widget.settings) call it by. */
    public final FragmentActivity X() {
        return requireActivity();
    }

    /** requireContext(), as the settings rows call it. */
    public final Context Y() {
        return requireContext();
    }

    /** getLayoutInflater(), as the settings rows call it. */
    public final LayoutInflater l() {
        return getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; the dialog window is created without a title bar.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    /**
     * Adds the page into android.R.id.content with a back-stack entry, so Back or popBackStack
     * removes it.
     */
    public void show(FragmentManager manager) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        manager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(android.R.id.content, this)
                .addToBackStack(null)
                .commit();
    }
}
