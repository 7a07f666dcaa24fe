package org.sollerel.BelraRo.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.internal.mlkit_vision_barcode.vd;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import functions.Action;
import layouts.ScreenBinding;
import app.widget.settings.CollapsibleDivider;
import app.widget.settings.WidgetSeparator;
import text.StringUtils;
import tooltip.Tooltips;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.ConfigFactory;
import org.sollerel.BelraRo.widget.Widget;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class WidgetSettingsFragment extends DialogFragment {
    public static final int DEFAULT_VALUE;

    public final String title;
    public final List<Widget> widgets;
    public Tooltips tooltips;

    public Action updateCallback;

    static {
        DEFAULT_VALUE = 0;
    }

    public WidgetSettingsFragment(String str, List<Widget> list) {
        super();
        Intrinsics.checkNotNullParameter(list, "settings");
        Intrinsics.checkNotNullParameter(str, "wtitle");
        this.widgets = list;
        this.title = str;
        this.updateCallback = ConfigFactory.widgetSettingsRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        FragmentActivity ctx = X();
        this.tooltips = new Tooltips(ctx);

        View v = inflater.inflate(R.layout.widget_settings, container, false);
        int i = R.id.actionBar;
        Toolbar toolbar = (Toolbar) vd.p(v, i);
        if (toolbar != null) {
            i = R.id.settingsArea;
            LinearLayout linearLayout = (LinearLayout) vd.p(v, i);
            if (linearLayout != null) {
                ScreenBinding binding = new ScreenBinding((LinearLayout) v, toolbar, linearLayout, 25);
                LinearLayout settingsArea = (LinearLayout) binding.settingsArea;

                Intrinsics.checkNotNullExpressionValue(settingsArea, "binding.settingsArea");

                ((Toolbar) binding.actionBar).setTitle(StringUtils.concat(getString(R.string.pagesetCustomizePageConfigureWidgetTitle), ": ").append(this.title).toString());
                ((Toolbar) binding.actionBar).setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
                ((Toolbar) binding.actionBar).setNavigationOnClickListener(new com.google.android.material.textfield.b_2(16, this));

                List<Widget> list = this.widgets;
                CollapsibleDivider tmpSelected = null;
                for (Widget item : list) {
                        Widget seperator = item;
                        if (seperator == null)
                            seperator = new WidgetSeparator();

                        View inflated = seperator.createView(this);
                        if (inflated.getLayoutParams() == null) {
                            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                            params.setMargins(0,5,0,5);
                            inflated.setLayoutParams(params);
                        }

                        // a divider starts a new group; following items join it when it is collapsible
                        if (seperator.isDivider()) {
                            if (seperator.isCollapsible())
                                tmpSelected = (CollapsibleDivider) seperator; else
                                tmpSelected = null;
                        } else {
                            if (tmpSelected != null)
                                tmpSelected.children.add(inflated);
                        }

                        settingsArea.addView(inflated);
                }

                for (Widget item : list) {
                    Widget widget = item;
                    if (widget != null) {
                        widget.initialize();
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

        throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(i)));

    }

    @Override
    public void F() {
        this.x0 = true;
        Tooltips tooltips = this.tooltips;
        if (tooltips != null) {
            tooltips.hide();
            tooltips.anchor = null;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tooltips");
        throw null;
    }

    @Override
    public void H() {
        super.H();
        this.updateCallback.invoke();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(1);
        return dialog;
    }

    public void show(FragmentManager manager) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
        transaction.f = 4097;
        transaction.f(android.R.id.content, this, null, 1);
        if (transaction.h) {
            transaction.g = true;
            transaction.i = null;
            transaction.d(false);
            return;
        }
        throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
    }
}
