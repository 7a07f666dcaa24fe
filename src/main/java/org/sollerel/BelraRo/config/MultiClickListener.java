/*
 * One OnClickListener whose onClick dispatches on kind, which each constructor fixes, so target,
 * data and owner hold different objects for each kind. The airspace branch changes the Airspace
 * object, then persists and broadcasts the change. The upload branch gathers form input from a
 * view into an Intent. The tooltip branch builds a tooltip view and reads and updates the
 * tooltipView and anchor fields of the shared TooltipController, so listeners sharing that
 * controller see each other's tooltip.
 */
package org.sollerel.BelraRo.config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import com.spyhunter99.supertooltips.exception.ViewNotFoundRuntimeException;

import org.sollerel.BelraRo.tracklog.IgcFile;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceUpdatedEvent;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.tracklog.TracklogSolleRelFragment;
import org.sollerel.BelraRo.tracklog.SolleRelUploadActivity;
import org.sollerel.BelraRo.ui.MaxHeightScrollView;

import support.Helpers;

import tooltips.TooltipController;
import tooltips.TooltipStyle;
import tooltips.TooltipView;

/// Handles three kinds of clicks: setting an airspace's alert state from the airspace details
/// dialog, starting the SolleRel upload of a tracklog and showing a long text in a tooltip.
public final class MultiClickListener implements View.OnClickListener {

    /**
     * 0 selects the airspace branch and 1 the upload branch; 2 and any other value fall into the
     * tooltip branch.
     */
    public final int kind;

    /**
     * Kind 0 holds the Airspace being edited and kind 2 the Activity hosting the new views; the
     * kind 1 constructor leaves it unset, so the IgcFile to upload must be assigned here before a
     * click.
     */
    public Object target;
    /**
     * Kind 0 holds the repository that saves states, kind 1 the view with the comment and active
     * inputs, and kind 2 the tooltip text.
     */
    public final Object data;
    /**
     * Kind 1 holds the fragment that starts the upload and kind 2 the TooltipController; kind 0
     * stores the dialog, but onClick never reads it.
     */
    public final Object owner;

    public MultiClickListener(AirspaceDetailsDialog dlg/*unused*/, Airspace aspc, AirspaceRepository as) {
        this.kind =  0;
        this.target = aspc;
        this.data = as;
        this.owner = dlg;
    }

    public MultiClickListener(TracklogSolleRelFragment fragment, View view) {
        this.kind = 1;
        this.owner = fragment;
        this.data = view;
    }

    public MultiClickListener(Activity activity, TooltipController tc, String longText) {
        this.kind = 2;
        this.target = activity;
        this.data = longText;
        this.owner = tc;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Each id maps to a fixed alertState number that does not follow id order; an id
                // not listed keeps the old state, but the states are still saved and the event
                // still posted.
                switch (v.getId()) {
                    case R.id.airspaceAuto: ((Airspace) target).alertState = 1; break;
                    case R.id.airspaceActive: ((Airspace) target).alertState = 5; break;
                    case R.id.airspaceDisabled: ((Airspace) target).alertState = 3; break;
                    case R.id.airspacePermanentlyActive: ((Airspace) target).alertState = 4; break;
                    case R.id.airspacePermanentlyDisabled: ((Airspace) target).alertState = 2; break;
                }

                ((AirspaceRepository)data).saveStates();
                EventBus.getDefault().post(new AirspaceUpdatedEvent());
                break;
            }

            case 1: {
                TracklogSolleRelFragment fragment = ((TracklogSolleRelFragment) owner);
                Intent intent = new Intent(fragment.getContext(), SolleRelUploadActivity.class);
                intent.putExtra("EXTRA_FILENAME", (String) ((IgcFile) target).fileName);
                intent.putExtra("EXTRA_MD5", (String) ((IgcFile) target).md5);
                View view = (View) data;
                intent.putExtra("EXTRA_COMMENT", ((TextView) view.findViewById(R.id.comment)).getText().toString());
                intent.putExtra("EXTRA_ISACTIVE", ((CheckBox) view.findViewById(R.id.active)).isChecked());

                fragment.startActivityForResult(intent, 0);
                break;
            }

            default: {
                TextView text = new TextView((Activity)target);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(params);
                // Converts 2 dp to pixels; e.g. a density of 3 gives 6 px of side padding.
                int m = Math.round(2 * AppConfig.metrics.density);
                text.setPadding(m, 0, m, 0);
                text.setText((String)data);
                text.setBackgroundColor(Color.GRAY);
                text.setTextColor(Color.WHITE);
                text.setClickable(true);
                // Clicks on the tooltip text re-enter onClick with the text view as v, so they
                // pass through the anchor checks below like any other view.
                text.setOnClickListener((clicked) -> MultiClickListener.this.onClick(clicked));

                MaxHeightScrollView mhsv = new MaxHeightScrollView((Activity) target);
                ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mhsv.setLayoutParams(params2);
                mhsv.addView(text);

                TooltipStyle ts = new TooltipStyle();
                ts.backgroundColor = Color.GRAY;
                ts.content = mhsv;
                TooltipController tc = (TooltipController) owner;
                if (v == null) {
                    throw new ViewNotFoundRuntimeException();
                }
                TooltipView shown = tc.tooltipView;
                // A second click on the current anchor hides the tooltip only when the same-anchor
                // ordinal is 1; otherwise the tooltip stays and nothing new is created.
                if (shown != null && tc.anchor == v) {
                    // clicked the anchor of the tooltip that is already shown
                    if (Helpers.ordinal(tc.sameAnchorBehavior) == 1) {
                        tc.hideTooltip();
                    }
                } else {
                    if (shown != null && tc.anchor != v) {
                        // another tooltip is shown, handle it before showing the new one
                        int behavior = Helpers.ordinal(tc.otherAnchorBehavior);
                        if (behavior == 0) {
                            tc.hideTooltip();
                            return;
                        }
                        if (behavior == 1) {
                            tc.hideTooltip();
                        } else if (behavior == 2) {
                            View current = tc.tooltipView;
                            if (current != null && current.getParent() != null) {
                                ((ViewGroup) tc.tooltipView.getParent()).removeView(tc.tooltipView);
                                tc.tooltipView.dispose();
                                tc.tooltipView = null;
                                tc.anchor = null;
                            }
                        } else if (behavior == 3) {
                            tc.hideTooltip();
                            tc.hideTooltip();
                            return;
                        }
                    }
                    // The new tooltip uses the anchor's own layout params and registers the
                    // controller as its listener; tooltipView and anchor record it for the checks
                    // on the next click.
                    TooltipView tooltipView = new TooltipView(tc.activity);
                    tooltipView.setup(ts, v);
                    tc.activity.addContentView(tooltipView, v.getLayoutParams());
                    tc.tooltipView = tooltipView;
                    tc.anchor = v;
                    tooltipView.listeners.add(tc);
                }
                break;
            }

        }
    }
}
