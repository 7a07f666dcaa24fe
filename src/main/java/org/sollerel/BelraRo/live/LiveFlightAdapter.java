/*
 * Renders each FlightItem of the live flight list into a recycled row view, reading selection
 * state from the owning FlightSearchOwner. getView fills names, glider, launch site, a freshness
 * marker, distance and a score summary. It then wires a FlightCheckListener to the row's checkbox
 * so that ticking a row updates selectedFlights. That set is shared with the listener and drives
 * both the glider text colour and the checkbox state.
 */
package org.sollerel.BelraRo.live;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.UUID;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.util.UnitFormatter2;


public final class LiveFlightAdapter extends ArrayAdapter {
    public final FlightSearchOwner fragment;
    public LiveFlightAdapter(FlightSearchOwner fragment, FragmentActivity activity)
    {
        super(activity, 0);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View v = view;
        FlightSearchOwner fragment = this.fragment;
        // A row is inflated only when there is no view to recycle. If the item at position is
        // null, a recycled view is returned with its previous contents.
        if (v == null) {
            v = fragment.inflater.inflate(R.layout.livetrack_flight_item, parent, false);
        }
        FlightItem item = (FlightItem) this.getItem(position);
        long now = System.currentTimeMillis();
        if (item != null) {
            TextView fullname = v.findViewById(R.id.fullname);
            LivetrackApi.ActiveFlight req = item.flight;
            fullname.setText(req.fullName);
            ((TextView) v.findViewById(R.id.nick)).setText(req.userName);
            TextView glider = v.findViewById(R.id.glider);
            glider.setText(req.glider);
            UUID uuid = item.uuid;
            glider.setTextColor(fragment.selectedFlights.colorOf(uuid));
            TextView launch = v.findViewById(R.id.launch);
            LiveFlightCountry country = req.country;
            if (country != null) {
                // Appends the country ISO code in parentheses when a country is known, e.g. launch
                // "Hill" with iso "FR" shows "Hill (FR)".
                launch.setText(String.format("%s (%s)", req.launch, country.iso));
            } else {
                launch.setText(req.launch);
            }

            TextView liveStatus = v.findViewById(R.id.liveStatus);
            liveStatus.setTypeface(AppConfig.symbolTypeface);
            // Age of the latest fix in milliseconds. Under 120000 ms (two minutes) the marker is
            // green with no text; otherwise it is red with whole minutes truncated, e.g. 330000 ms
            // gives "-5min".
            long lastFix = now - req.position.point.timestamp.getTimeInMillis();
            if (lastFix < 120000L) {
                liveStatus.setText("\u2b24");
                liveStatus.setTextColor(Color.rgb(28, 142, 30));
            } else {
                String mins = String.format("-%dmin", lastFix / 60000L);
                liveStatus.setText("\u2b24 " + mins);
                liveStatus.setTextColor(Color.rgb(255, 128, 128));
            }

            TextView distance = v.findViewById(R.id.distance);
            // A distance of exactly 0.0 is shown blank rather than formatted.
            if (item.distance != 0.0) {
                distance.setText(UnitFormatter2.distanceFormatter.format(item.distance, false));
            } else {
                distance.setText("");
            }

            // singleScore stays set only if every score equals the first one. It becomes null on
            // the first mismatch, and also stays null when the map is empty.
            LiveScore singleScore = null;
            for (LiveScore next : req.score.values()) {
                if (singleScore == null) {
                    singleScore = next;
                } else if (!singleScore.equals(next)) {
                    singleScore = null;
                    break;
                }
            }
            // When all scores are equal, the summary is that one score's text. Otherwise it is one
            // "key: summary" line per entry joined by newlines, so an empty map yields "".
            String summary = "";
            if (singleScore != null) {
                summary = singleScore.formatSummary();
            } else {
                for (Map.Entry<String, LiveScore> e : req.score.entrySet()) {
                    String one = String.format("%s: %s",
                            e.getKey(), e.getValue().formatSummary());
                    if (summary.length() > 0) {
                        summary += "\n";
                    }
                    summary = summary + one;
                }
            }
            TextView scoreTextView = v.findViewById(R.id.score);
            scoreTextView.setText(summary);

            CheckBox checkBox = v.findViewById(R.id.checkbox);
            // The listener is cleared before setChecked so that restoring a recycled row's state
            // does not fire the previous row's listener and alter selectedFlights. The new
            // listener for this item is attached only afterwards.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(fragment.selectedFlights.contains(uuid));
            checkBox.setOnCheckedChangeListener(new FlightCheckListener(this, item));
        }
        return v;
    }
}
