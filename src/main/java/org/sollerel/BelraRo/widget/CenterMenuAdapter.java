/*
 * Backs the list in the map-center dialog with three sections in fixed order: command rows, then
 * waypoint rows, then airspace rows. A flat list position is split into a section by subtracting
 * the size of each earlier section, and getItemViewType, getItem and getView all use that same
 * split. getItem returns a click-value string for command rows and the Waypoint or Airspace object
 * for the other rows. All data is fixed at construction and observers are never notified.
 */
package org.sollerel.BelraRo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.airspace.xcgson.DateRange;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.xcgson.DateRanges;
import org.sollerel.BelraRo.databinding.MapCenterDialogAirspaceBinding;
import org.sollerel.BelraRo.databinding.MapCenterDialogCmdBinding;
import org.sollerel.BelraRo.databinding.MapCenterDialogWaypointBinding;
import org.sollerel.BelraRo.navig.Waypoint;

public final class CenterMenuAdapter implements ListAdapter {
    /**
     * Used to read the string arrays and to inflate every row layout.
     */
    public final Context context;
    /**
     * Appended in parentheses to the first command row; when null, that row shows only its plain
     * label.
     */
    public final String centerLabel;
    /**
     * Waypoint objects, shown right after the command rows.
     */
    public final List waypoints;
    /**
     * Airspace objects, shown after the waypoint rows.
     */
    public final List airspaces;
    /**
     * Parallel to choices: entry i is the value returned by getItem for command row i.
     */
    public final ArrayList clickValues;
    /**
     * Labels shown on the command rows, at the same indexes as clickValues.
     */
    public final ArrayList choices;

    /**
     * The observer is only null-checked and is not kept, so no change notification ever reaches
     * the list.
     */
    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
    }

    /**
     * Example: 3 choices, 2 waypoints and 1 airspace give 6 rows.
     */
    @Override
    public final int getCount() {
        return choices.size() + waypoints.size() + airspaces.size();
    }

    /**
     * Sections are resolved by subtraction. With 3 choices and 2 waypoints, position 4 becomes
     * waypoint 1 and position 5 becomes airspace 0. The choices size bounds the clickValues
     * lookup, which works because the constructor keeps both lists the same length.
     */
    @Override
    public final Object getItem(int pos) {
        if (pos < this.choices.size()) {
            Object value = this.clickValues.get(pos);
            Intrinsics.checkNotNullExpressionValue(value, "values[position]");
            return value;
        } else {
            pos -= this.choices.size();
            if (pos < this.waypoints.size()) {
                return this.waypoints.get(pos);
            } else {
                pos -= this.waypoints.size();
                return this.airspaces.get(pos);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id; hasStableIds reports false because positions are not
        // tied to items.
        return (long)position;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses convertView by rebinding it when one is given, otherwise inflates the layout for the
     * row type. It then fills the fields of that section from the matching list entry.
     */
    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Object result;
        switch (this.getItemViewType(pos)) {
            case 0:
                TextView textView;
                MapCenterDialogCmdBinding binding;
                if (convertView != null) {
                    // The command layout's root is a TextView, so a reused view of this type can
                    // be cast directly.
                    textView = (TextView) convertView;
                    binding = MapCenterDialogCmdBinding.bind(textView);
                } else {
                    result = LayoutInflater.from(this.context).inflate(R.layout.map_center_dialog_cmd, parent, false);
                    if (result == null) {
                        throw new NullPointerException("rootView");
                    }

                    textView = (TextView) result;
                    binding = MapCenterDialogCmdBinding.bind(textView);
                }

                TextView text;
                text = binding.text1;
                Intrinsics.checkNotNullExpressionValue(text, "binding.text1");
                text.setText((CharSequence)this.choices.get(pos));
                // Only the first command gets the waypoint icon and the optional label, giving
                // "label (centerLabel)"; every later command gets the add icon.
                if (pos == 0) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_action_waypoints, 0, 0, 0);
                    String label = this.centerLabel;
                    if (label != null) {
                        StringBuilder labelBuilder = new StringBuilder();
                        labelBuilder.append(this.choices.get(pos));
                        labelBuilder.append(" (");
                        labelBuilder.append(label);
                        labelBuilder.append(')');
                        text.setText(labelBuilder.toString());
                    }
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_add, 0, 0, 0);
                }

                result = binding.getRoot();
                Intrinsics.checkNotNullExpressionValue((TextView)result, "binding.root");
                break;
            case 1:
                MapCenterDialogWaypointBinding waypointBinding;
                Waypoint waypoint;
                if (convertView != null) {
                    waypointBinding = MapCenterDialogWaypointBinding.bind(convertView);
                } else {
                    waypointBinding = MapCenterDialogWaypointBinding.bind(LayoutInflater.from(this.context).inflate(R.layout.map_center_dialog_waypoint, parent, false));
                }

                // The name is set only when the index falls inside the waypoint list; the name is
                // prefixed with one space.
                int index = pos - this.choices.size();
                if (index < this.waypoints.size()) {
                    TextView nameView = waypointBinding.text1;
                    StringBuilder nameBuilder = new StringBuilder();
                    nameBuilder.append(' ');
                    waypoint = (Waypoint)this.waypoints.get(index);
                    nameBuilder.append(waypoint.name);
                    nameView.setText(nameBuilder.toString());
                }

                LinearLayout layout;
                layout = waypointBinding.getRoot();

                Intrinsics.checkNotNullExpressionValue(layout, "binding.root");
                result = layout;
                break;
            default:
                MapCenterDialogAirspaceBinding airspaceBinding;
                if (convertView != null) {
                    airspaceBinding = MapCenterDialogAirspaceBinding.bind(convertView);
                } else {
                    result = LayoutInflater.from(this.context).inflate(R.layout.map_center_dialog_airspace, parent, false);
                    airspaceBinding = MapCenterDialogAirspaceBinding.bind((View)result);
                }

                // Index into airspaces is position minus both earlier section sizes; e.g. with 3
                // choices and 2 waypoints, position 6 gives airspace 1.
                result = this.airspaces.get(pos - this.choices.size() - this.waypoints.size());
                Airspace airspace = (Airspace)result;
                TextView activationsView;
                activationsView = (TextView)airspaceBinding.title;
                StringBuilder class_name_builder = new StringBuilder();
                class_name_builder.append(airspace.name);
                class_name_builder.append(" (");
                class_name_builder.append(airspace.category);
                class_name_builder.append(')');
                activationsView.setText((CharSequence)class_name_builder.toString());
                activationsView = (TextView)airspaceBinding.altitudes;
                StringBuilder altitudes = new StringBuilder();
                // Shown as upper limit, then " - ", then lower limit.
                altitudes.append(airspace.upperLimit.toString());
                altitudes.append(" - ");
                altitudes.append(airspace.lowerLimit);
                activationsView.setText((CharSequence)altitudes.toString());
                activationsView = (TextView)airspaceBinding.activations;
                Intrinsics.checkNotNullExpressionValue(activationsView, "binding.activations");
                // Alert state 0 gives -1, which hides the line through the default branch. Any
                // other state goes through the table: state 3 reads slot 2, giving case 2,
                // "disabled today".
                switch (airspace.alertState == 0 ? -1 : AirspaceStateMapping.ACTIVATION_STATE_INDEX[airspace.alertState - 1]) {
                    case 1:
                        // Shows the activation ranges formatted from the current time; an empty
                        // result shows the not-planned text, and missing validDates hides the
                        // line.
                        DateRanges activations = airspace.validDates;
                        if (activations != null) {
                            String activationsText = activations.formatActivations(DateRange.now().zone, DateRange.now().start, true);
                            activationsView.setVisibility(View.VISIBLE);

                            if (activationsText.length() == 0) {
                                activationsView.setText(R.string.airspaceNotPlanned);
                            } else {
                                activationsView.setText(activationsText);
                            }
                        } else {
                            activationsView.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        activationsView.setVisibility(View.VISIBLE);
                        activationsView.setText(R.string.airspaceDlgDisabledToday);
                        break;
                    case 3:
                        activationsView.setVisibility(View.VISIBLE);
                        activationsView.setText(R.string.airspaceDlgDisabledPermanently);
                        break;
                    case 4:
                        activationsView.setVisibility(View.VISIBLE);
                        activationsView.setText(R.string.airspaceDlgActivePermanently);
                        break;
                    case 5:
                        activationsView.setVisibility(View.VISIBLE);
                        activationsView.setText(R.string.airspaceDlgActiveToday);
                        break;
                    default:
                        activationsView.setVisibility(View.GONE);
                }

                result = airspaceBinding.getRoot();
                Intrinsics.checkNotNullExpressionValue((View)result, "binding.root");
        }

        return (View)result;
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the three values 0, 1 and 2 that getItemViewType returns.
        return 3;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * With 3 choices and 2 waypoints, positions 0 to 2 give type 0, positions 3 and 4 give type 1,
     * and position 5 onward gives type 2.
     */
    @Override
    public final int getItemViewType(int position) {
        int type;
        if (position < this.choices.size()) {
            type = 0;
        } else if (position < this.choices.size() + this.waypoints.size()) {
            type = 1;
        } else {
            type = 2;
        }

        return type;
    }

    /**
     * Copies both resource arrays into mutable lists so that an entry can be removed.
     */
    public CenterMenuAdapter(Context context, String centerLabel, List waypoints, List airspaces, boolean navEnabled) {
        super();
        this.context = context;
        this.centerLabel = centerLabel;
        this.waypoints = waypoints;
        this.airspaces = airspaces;
        String[] values = this.context.getResources().getStringArray(R.array.centerClickValues);
        Intrinsics.checkNotNullExpressionValue(values, "context.resources.getStr\u2026.array.centerClickValues)");
        ArrayList list = new ArrayList();
        kotlin.collections.ArraysKt.toCollection(values, list);
        this.clickValues = list;
        values = this.context.getResources().getStringArray(R.array.navCenterClickChoices);
        Intrinsics.checkNotNullExpressionValue(values, "context.resources.getStr\u2026ay.navCenterClickChoices)");
        list = new ArrayList();
        kotlin.collections.ArraysKt.toCollection(values, list);
        this.choices = list;
        // Without navigation, the entry at index 2 is dropped from both lists, which keeps labels
        // and click values aligned. Each array then needs at least three entries, or remove
        // throws.
        if (!navEnabled) {
            this.clickValues.remove(2);
            this.choices.remove(2);
        }

    }
}
