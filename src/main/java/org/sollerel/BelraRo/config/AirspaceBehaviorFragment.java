/*
 * Builds the settings screen for airspace and obstacle behaviour as a fragment. onCreate prepares
 * one shared adapter of suppression intervals. onCreateView inflates the layout, checks that each
 * required view exists, gathers the views into an AirspaceBehaviorBinding, and then loads each
 * control from its AppConfig preference before giving it a listener object for later user changes.
 * The fill-alpha seek bar, its preview circle and the fill-style spinner are tied together through
 * setSeekBarEnabled. Each trigger checkbox gates its label checkbox and suppression spinner, so
 * the trigger's checked state must be restored before those dependents read it.
 */
package org.sollerel.BelraRo.config;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentActivity;

import app.ui.clicks.ViewClickHandler;

import kotlin.jvm.internal.Intrinsics;


import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.IntSeek;
import org.sollerel.BelraRo.ui.ZoomSeek;

/**
 * Fragment whose whole view state lives in the binding field, which is rebuilt on every
 * onCreateView call, so the field always refers to the most recently inflated layout.
 */
public class AirspaceBehaviorFragment extends androidx.fragment.app.Fragment {
    /**
     * Set at the end of the lookups in onCreateView; the code after that reads views through it
     * rather than through the local variables.
     */
    public AirspaceBehaviorBinding binding;
    public static final int DEFAULT_INDEX = 0;
    public static final int ZERO_VALUE = 0;
    /**
     * Adapter shared by the obstacle, inside, red and orange suppression spinners, so all four
     * list the same entries in the same order. It stays null if no activity was attached when
     * onCreate ran.
     */
    public ArrayAdapter spinnerAdapter;

    /**
     * Runs before onCreateView in the fragment lifecycle, so the adapter built here already exists
     * when the suppression spinners are wired.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity context = getActivity();
        if (context != null) {
            // Entries come from SuppressionIntervals.ENTRIES, and spinner positions are later
            // matched to stored values through SuppressionIntervals.indexOf, so both must follow
            // the same order.
            spinnerAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_spinner_item,
                SuppressionIntervals.ENTRIES
            );
        }
    }

    /**
     * Inflates the layout, fails fast on any missing view, then restores every control from
     * AppConfig and attaches its listener; it returns the root ScrollView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container is passed only so the layout params resolve against it.
        View rootView = inflater.inflate(R.layout.airspace_behavior, container, false);
        int id;

        // Each lookup below follows one pattern: a view that is absent from the inflated layout
        // throws a NullPointerException naming its resource, so a layout change that drops an id
        // fails here instead of later during wiring.
        id = R.id.airspace_fill;
        LinearLayout airspace_fill = (LinearLayout) rootView.findViewById(id);
        if (airspace_fill == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspace_fill_alpha;
        AppCompatSeekBar airspace_fill_alpha = (AppCompatSeekBar) rootView.findViewById(id);
        if (airspace_fill_alpha == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspace_fill_alpha_circle;
        TextView airspace_fill_alpha_circle = (TextView) rootView.findViewById(id);
        if (airspace_fill_alpha_circle == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspace_fill_alpha_percentage;
        TextView airspace_fill_alpha_percentage = (TextView) rootView.findViewById(id);
        if (airspace_fill_alpha_percentage == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspaceFillingSpinner;
        AirspaceFillingSpinner airspaceFillingSpinner = (AirspaceFillingSpinner) rootView.findViewById(id);
        if (airspaceFillingSpinner == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspaceLabelsSeek;
        ZoomSeek airspaceLabelsSeek = (ZoomSeek) rootView.findViewById(id);
        if (airspaceLabelsSeek == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspacelabelShowTemporary;
        CheckedTextView airspacelabelShowTemporary = (CheckedTextView) rootView.findViewById(id);
        if (airspacelabelShowTemporary == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspacelabelSkipAMSL;
        CheckedTextView airspacelabelSkipAMSL = (CheckedTextView) rootView.findViewById(id);
        if (airspacelabelSkipAMSL == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.airspacelabels;
        LinearLayout airspacelabels = (LinearLayout) rootView.findViewById(id);
        if (airspacelabels == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.discoverDistanceSeek;
        IntSeek discoverDistanceSeek = (IntSeek) rootView.findViewById(id);
        if (discoverDistanceSeek == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.events;
        LinearLayout events = (LinearLayout) rootView.findViewById(id);
        if (events == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.forceGpsCheckbox;
        CheckedTextView forceGpsCheckbox = (CheckedTextView) rootView.findViewById(id);
        if (forceGpsCheckbox == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.insideEventLabel;
        CheckedTextView insideEventLabel = (CheckedTextView) rootView.findViewById(id);
        if (insideEventLabel == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.insideSuppression;
        Spinner insideSuppression = (Spinner) rootView.findViewById(id);
        if (insideSuppression == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.insideTrigger;
        CheckedTextView insideTrigger = (CheckedTextView) rootView.findViewById(id);
        if (insideTrigger == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.maxDiscoverDistance;
        LinearLayout maxDiscoverDistance = (LinearLayout) rootView.findViewById(id);
        if (maxDiscoverDistance == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.maxDiscoverDistanceLegend;
        TextView maxDiscoverDistanceLegend = (TextView) rootView.findViewById(id);
        if (maxDiscoverDistanceLegend == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.maxDiscoverDistanceValue;
        TextView maxDiscoverDistanceValue = (TextView) rootView.findViewById(id);
        if (maxDiscoverDistanceValue == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.obstacleEventLabel;
        CheckedTextView obstacleEventLabel = (CheckedTextView) rootView.findViewById(id);
        if (obstacleEventLabel == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.obstacleSafeAltMargin;
        IntSeek obstacleSafeAltMargin = (IntSeek) rootView.findViewById(id);
        if (obstacleSafeAltMargin == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.obstacleSafeAltMarginValue;
        TextView obstacleSafeAltMarginValue = (TextView) rootView.findViewById(id);
        if (obstacleSafeAltMarginValue == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.obstacleSafeDistance;
        IntSeek obstacleSafeDistance = (IntSeek) rootView.findViewById(id);
        if (obstacleSafeDistance == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.obstacleSafeDistanceTimeValue;
        TextView obstacleSafeDistanceTimeValue = (TextView) rootView.findViewById(id);
        if (obstacleSafeDistanceTimeValue == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.obstacleShowLabelsOnMap;
        CheckedTextView obstacleShowLabelsOnMap = (CheckedTextView) rootView.findViewById(id);
        if (obstacleShowLabelsOnMap == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.obstacleSuppression;
        Spinner obstacleSuppression = (Spinner) rootView.findViewById(id);
        if (obstacleSuppression == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.orangeEventLabel;
        CheckedTextView orangeEventLabel = (CheckedTextView) rootView.findViewById(id);
        if (orangeEventLabel == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.orangeSuppression;
        Spinner orangeSuppression = (Spinner) rootView.findViewById(id);
        if (orangeSuppression == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.orangeTrigger;
        CheckedTextView orangeTrigger = (CheckedTextView) rootView.findViewById(id);
        if (orangeTrigger == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.redEventLabel;
        CheckedTextView redEventLabel = (CheckedTextView) rootView.findViewById(id);
        if (redEventLabel == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.redSuppression;
        Spinner redSuppression = (Spinner) rootView.findViewById(id);
        if (redSuppression == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.redTrigger;
        CheckedTextView redTrigger = (CheckedTextView) rootView.findViewById(id);
        if (redTrigger == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.sharkToothSeek;
        ZoomSeek sharkToothSeek = (ZoomSeek) rootView.findViewById(id);
        if (sharkToothSeek == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.sharktooth;
        LinearLayout sharktooth = (LinearLayout) rootView.findViewById(id);
        if (sharktooth == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        id = R.id.sharktoothLegend;
        TextView sharktoothLegend = (TextView) rootView.findViewById(id);
        if (sharktoothLegend == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }

        // Arguments are positional, so their order must match the AirspaceBehaviorBinding
        // constructor exactly. The root is cast to ScrollView, so the layout's top element must be
        // one.
        binding = new AirspaceBehaviorBinding(
            (ScrollView) rootView,
            airspace_fill_alpha,
            airspace_fill_alpha_circle,
            airspace_fill_alpha_percentage,
            airspaceFillingSpinner,
            airspaceLabelsSeek,
            airspacelabelShowTemporary,
            airspacelabelSkipAMSL,
            discoverDistanceSeek,
            forceGpsCheckbox,
            insideEventLabel,
            insideSuppression,
            insideTrigger,
            maxDiscoverDistanceValue,
            obstacleEventLabel,
            obstacleSafeAltMargin,
            obstacleSafeAltMarginValue,
            obstacleSafeDistance,
            obstacleSafeDistanceTimeValue,
            obstacleShowLabelsOnMap,
            obstacleSuppression,
            orangeEventLabel,
            orangeSuppression,
            orangeTrigger,
            redEventLabel,
            redSuppression,
            redTrigger,
            sharkToothSeek
        );

        // The listener is attached before the stored zoom is applied, so any notification that
        // setZoom sends already reaches it.
        sharkToothSeek.setOnValueChangeListener(new ZoomChangeListener(12));
        // Shark-tooth zoom and its flag are passed exactly as stored.
        binding.sharkToothSeek.setZoom((Integer) AppConfig.sharkToothZoom.get(), (Boolean) AppConfig.sharkToothZoomFlag.get());

        // The preview circle's background must be a GradientDrawable, since its colour is changed
        // directly by setSeekBarEnabled.
        GradientDrawable gradient = (GradientDrawable) binding.airspaceFillAlphaCircle.getBackground();

        AppCompatSeekBar airspaceFillAlpha = binding.airspaceFillAlpha;

        // The listener receives the fragment and the preview gradient, so progress changes can
        // update the circle.
        airspaceFillAlpha.setOnSeekBarChangeListener(new SeekBarListener(this, gradient));
        // A SeekBar only notifies its listener when progress actually changes. Stepping through
        // 100 and then 0 makes the listener run even when the stored value equals the bar's
        // current progress. For example, if the stored value maps to 0, the step to 0 is the final
        // notification.
        airspaceFillAlpha.setProgress(100);
        airspaceFillAlpha.setProgress(0);
        // Maps the stored alpha to progress as (alpha - 20) / 2, rounded. For example, 120 gives
        // 50, 20 gives 0, 220 gives 100, and 121 gives 50.5, which rounds to 51. The integer
        // subtraction happens before the float division.
        airspaceFillAlpha.setProgress(Math.round((((Integer) AppConfig.airspaceFillAlpha.get()).intValue() - 20) / 2.0F));

        TypedPreference AirspaceFillingMode_Pref = AppConfig.airspaceFilling;
        // The bar is enabled, and the circle drawn red, only while the stored fill style is
        // anything other than FillStyle.NONE; with NONE the circle turns grey.
        setSeekBarEnabled(airspaceFillAlpha, gradient, AirspaceFillingMode_Pref.get() != FillStyle.NONE);

        var ASF_spinner = binding.airspaceFillingSpinner;
        var context = getActivity();

        FillStyle ASF_selected = (FillStyle) AirspaceFillingMode_Pref.get();
        // Throws if the stored fill style is null, before any spinner wiring happens.
        Intrinsics.checkNotNullParameter(ASF_selected, "selected");
        // Fill the spinner with the filling modes and select the stored one
        if (context != null) {
            // Labels come from the airspaceFilling string array. The selected position is taken
            // from FillStyle's declaration order, so that array must list its entries in the same
            // order as the enum constants.
            ASF_spinner.setAdapter(new ArrayAdapter(context,
                    android.R.layout.simple_spinner_item,
                    context.getResources().getStringArray(R.array.airspaceFilling)));
            // The listener is attached before setSelection, and it receives the value that was
            // stored when the screen was built.
            ASF_spinner.setOnItemSelectedListener(new EnumSpinnerListener(ASF_selected, ASF_spinner));
            Enum[] enumConstants = (Enum[]) FillStyle.class.getEnumConstants();
            if (enumConstants != null) {
                // Selects the position of the stored style among FillStyle's constants. For
                // example, the second declared constant selects the second array entry.
                ASF_spinner.setSelection(kotlin.collections.ArraysKt.indexOf(enumConstants, ASF_selected));
            }
        }

        // When the spinner reports a new fill style, this handler receives the alpha seek bar and
        // the gradient so it can re-enable or grey them.
        binding.airspaceFillingSpinner.setOnEnumSelectedListener(new SeekBarEnabler(this, airspaceFillAlpha, gradient));


        CheckedTextView view_skip_amsl = binding.airspacelabelSkipAMSL;
        // The stored value is set before the click listener is attached, so restoring it does not
        // go through the toggle handler.
        view_skip_amsl.setChecked((Boolean) AppConfig.airspaceLabelSkipAmsl.get());
        // Each CheckedToggleListener gets a distinct integer (0 to 6 across this method), and the
        // same instance holds the view it toggles.
        view_skip_amsl.setOnClickListener(new CheckedToggleListener(view_skip_amsl, 0));

        CheckedTextView view_show_temporary = binding.airspacelabelShowTemporary;
        view_show_temporary.setChecked((Boolean) AppConfig.airspaceLabelShowTemporary.get());
        view_show_temporary.setOnClickListener(new CheckedToggleListener(view_show_temporary, 1));

        // Airspace labels use their own zoom listener code, 13, apart from the shark-tooth code,
        // 12.
        binding.airspaceLabelsSeek.setOnValueChangeListener(new ZoomChangeListener(13));

        // The stored labels flag is passed inverted here, whereas the shark-tooth seek at the top
        // receives its flag unchanged.
        binding.airspaceLabelsSeek.setZoom((Integer) AppConfig.airspaceLabelsZoom.get(), !(Boolean) AppConfig.airspaceLabelsZoomFlag.get());

        CheckedTextView view_obstacle_event = binding.obstacleEventLabel;

        TypedPreference obstacleEventPref = AppConfig.obstacleEvent;
        // Obstacle events drive three dependents below: the safe distance seek, the altitude
        // margin seek and the suppression spinner.
        view_obstacle_event.setChecked((Boolean) obstacleEventPref.get());

        // Clicks go through ViewClickHandler with code 1, the fragment and the checkbox.
        view_obstacle_event.setOnClickListener(new ViewClickHandler(this, 1, view_obstacle_event));

        // Both obstacle seeks start enabled only when obstacle events are on, matching the
        // spinner's state below.
        binding.obstacleSafeDistance.setEnabled((Boolean) obstacleEventPref.get());
        binding.obstacleSafeAltMargin.setEnabled((Boolean) obstacleEventPref.get());

        Spinner view_obstacle_suppression = binding.obstacleSuppression;
        // Reads the checkbox after setChecked, so it reflects the stored obstacle preference;
        // reading it earlier would use the layout default.
        view_obstacle_suppression.setEnabled(view_obstacle_event.isChecked());
        view_obstacle_suppression.setAdapter(this.spinnerAdapter);
        // Converts the stored interval into a position in the shared adapter's entries, which is
        // why the adapter must be set first.
        view_obstacle_suppression.setSelection(SuppressionIntervals.indexOf(((Integer) AppConfig.obstacleSuppression.get()).intValue()));

        // Each suppression spinner gets its own listener code: 0 for obstacle, 1 for inside, 2 for
        // red, 3 for orange.
        view_obstacle_suppression.setOnItemSelectedListener(new SpinnerSelectionListener(0));

        CheckedTextView view_inside_trigger = binding.insideTrigger;
        // The trigger must be restored first, because its label and spinner take their enabled
        // state from isChecked just below.
        view_inside_trigger.setChecked((Boolean) AppConfig.insideTrigger.get());

        CheckedTextView view_inside_label = binding.insideEventLabel;
        // While the trigger is unchecked, the label is disabled but still shows its stored checked
        // value, which is restored further down.
        view_inside_label.setEnabled(view_inside_trigger.isChecked());

        Spinner view_inside_suppression = binding.insideSuppression;
        view_inside_suppression.setEnabled(view_inside_trigger.isChecked());

        // Holds the trigger and both dependents so one click can update all three; code 0 marks
        // the inside group.
        view_inside_trigger.setOnClickListener(new DependentToggleListener(view_inside_trigger, view_inside_label, view_inside_suppression, 0));

        view_inside_label.setChecked((Boolean) AppConfig.insideEventLabel.get());
        // Uses toggle code 4, separate from the trigger's own listener.
        view_inside_label.setOnClickListener(new CheckedToggleListener(view_inside_label, 4));

        view_inside_suppression.setAdapter(this.spinnerAdapter);
        // Same stored-value-to-position mapping as the obstacle spinner, using the same shared
        // adapter.
        view_inside_suppression.setSelection(SuppressionIntervals.indexOf(((Integer) AppConfig.insideSuppression.get()).intValue()));

        view_inside_suppression.setOnItemSelectedListener(new SpinnerSelectionListener(1));

        CheckedTextView view_red_trigger = binding.redTrigger;
        // Red group follows the inside group's order: restore the trigger, gate the label and
        // spinner, attach the dependent listener, then restore the label and spinner.
        view_red_trigger.setChecked((Boolean) AppConfig.redTrigger.get());

        CheckedTextView view_red_label = binding.redEventLabel;
        view_red_label.setEnabled(view_red_trigger.isChecked());

        Spinner view_red_suppression = binding.redSuppression;
        view_red_suppression.setEnabled(view_red_trigger.isChecked());

        // Code 1 marks the red group for DependentToggleListener.
        view_red_trigger.setOnClickListener(new DependentToggleListener(view_red_trigger, view_red_label, view_red_suppression, 1));

        view_red_label.setChecked((Boolean) AppConfig.redEventLabel.get());
        // Red label uses toggle code 5.
        view_red_label.setOnClickListener(new CheckedToggleListener(view_red_label, 5));

        view_red_suppression.setAdapter(this.spinnerAdapter);
        // The stored red suppression interval selects the spinner position.
        view_red_suppression.setSelection(SuppressionIntervals.indexOf(((Integer) AppConfig.redSuppression.get()).intValue()));

        view_red_suppression.setOnItemSelectedListener(new SpinnerSelectionListener(2));

        CheckedTextView view_orange_trigger = binding.orangeTrigger;
        // Orange group repeats the same order as the red group, with its own preferences.
        view_orange_trigger.setChecked((Boolean) AppConfig.orangeTrigger.get());

        CheckedTextView view_orange_label = binding.orangeEventLabel;
        view_orange_label.setEnabled(view_orange_trigger.isChecked());

        Spinner view_orange_suppression = binding.orangeSuppression;
        view_orange_suppression.setEnabled(view_orange_trigger.isChecked());

        // Code 2 marks the orange group for DependentToggleListener.
        view_orange_trigger.setOnClickListener(new DependentToggleListener(view_orange_trigger, view_orange_label, view_orange_suppression, 2));

        view_orange_label.setChecked((Boolean) AppConfig.orangeEventLabel.get());
        // Orange label uses toggle code 6.
        view_orange_label.setOnClickListener(new CheckedToggleListener(view_orange_label, 6));

        view_orange_suppression.setAdapter(this.spinnerAdapter);
        // The stored orange suppression interval selects the spinner position.
        view_orange_suppression.setSelection(SuppressionIntervals.indexOf(((Integer) AppConfig.orangeSuppression.get()).intValue()));

        view_orange_suppression.setOnItemSelectedListener(new SpinnerSelectionListener(3));

        TextView view_discover_dist = binding.maxDiscoverDistanceValue;

        // The listener writes into the discover distance text view with code 0. It is attached
        // before setValue so that an initial notification can fill the text.
        binding.discoverDistanceSeek.setOnValueChangeListener(new IntValueTextListener(view_discover_dist, 0));
        // Applies the stored maximum discover distance after the listener exists.
        binding.discoverDistanceSeek.setValue((Integer) AppConfig.maxDiscoverDistance.get());

        CheckedTextView view_force_gps = binding.forceGpsCheckbox;
        // Force-GPS is restored from its preference and then toggled through code 2.
        view_force_gps.setChecked((Boolean) AppConfig.forceGps.get());

        view_force_gps.setOnClickListener(new CheckedToggleListener(view_force_gps, 2));

        CheckedTextView view_obstacle_show_labels = binding.obstacleShowLabelsOnMap;
        // Obstacle map labels are restored and then toggled through code 3.
        view_obstacle_show_labels.setChecked((Boolean) AppConfig.obstacleShowLabelsOnMap.get());

        view_obstacle_show_labels.setOnClickListener(new CheckedToggleListener(view_obstacle_show_labels, 3));

        TextView safe_radius = binding.obstacleSafeDistanceTimeValue;

        // The safe distance seek feeds its text view through code 1; as with the discover
        // distance, the listener precedes setValue.
        binding.obstacleSafeDistance.setOnValueChangeListener(new IntValueTextListener(safe_radius, 1));
        binding.obstacleSafeDistance.setValue((Integer) AppConfig.obstacleSafeDistance.get());

        TextView safe_altitude = binding.obstacleSafeAltMarginValue;

        // The altitude margin seek feeds its text view through code 2, after which the stored
        // margin is applied.
        binding.obstacleSafeAltMargin.setOnValueChangeListener(new IntValueTextListener(safe_altitude, 2));
        binding.obstacleSafeAltMargin.setValue((Integer) AppConfig.obstacleSafeAltMargin.get());

        // Returns the inflated ScrollView that the binding holds as its root.
        return binding.root;
    }

    /**
     * Enables or disables the seek bar and recolours the preview circle. The alpha is read from
     * the stored preference, not from the bar's progress. For example, a stored 120 gives
     * argb(120, 255, 0, 0) when enabled and argb(120, 120, 120, 120) when disabled. Color.argb
     * expects the alpha in the 0 to 255 range.
     */
    public static void setSeekBarEnabled(AppCompatSeekBar seekbar, GradientDrawable gradient, boolean en){
        seekbar.setEnabled(en);
        int a = (Integer) AppConfig.airspaceFillAlpha.get();
        // Red marks active filling, and mid-grey marks the disabled state.
        if (en)
            gradient.setColor(Color.argb(a, 255, 0, 0));
        else
            gradient.setColor(Color.argb(a,120,120,120));
    }
}
