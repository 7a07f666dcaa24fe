/*
 * Fills the statistics panel for one parsed IGC file: file name, date, pilot, aircraft, takeoff
 * and landing fixes, duration, vario extremes, altitude figures and track length. updateStats
 * reads the header, the first and last track points and the precomputed statistics from data. It
 * runs once, from onCreateView, with the newly inflated view.
 */
package org.sollerel.BelraRo.tracklog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import androidx.fragment.app.Fragment;

import org.sollerel.BelraRo.util.UnitFormatter;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class TracklogStatsFragment extends Fragment {
    /**
     * This must be set before onCreateView; while it is null, the panel keeps its layout defaults.
     */
    public IgcFile data = null;
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tracklog_detail_stats, container, false);

		updateStats(rootView);

		return rootView;
	}

    /**
     * The track must contain at least one point, since the first and last are read directly. With
     * one point both are the same, which gives zero duration and zero elevation drop.
     */
    public final void updateStats(View view) {
		if (data == null) return;
		if (view == null) return;

		// A missing pilot, glider type or site is shown as empty text. The label reads glider for
		// a free-flight class and aircraft otherwise.
		IgcHeader header = (IgcHeader) data.header;
		TrackPoint[] track = (TrackPoint[])data.points;
		TrackPoint startPoint = track[0];
		// Duration and elevation drop come from these two points. For example, a takeoff at 1,200
		// and a landing at 450 show a drop of 750, and a landing above takeoff gives a negative
		// drop.
		TrackPoint endPoint = track[track.length - 1];
		// The extremes and the track length are taken from these precomputed statistics rather
		// than worked out from the points here.
		TrackStatistics stats = (TrackStatistics) data.statistics;

		((TextView)view.findViewById(R.id.statsFilename)).setText(new File((String)data.path).getName());

		((TextView)view.findViewById(R.id.statsDate)).setText(header.getDateTimeString());
		((TextView)view.findViewById(R.id.statsPilot)).setText(header.pilot != null ? header.pilot : "");

		((TextView)view.findViewById(R.id.statsGliderLb)).setText(header.freeFlightClass ?
			R.string.tracklogDetailStatsGlider : R.string.tracklogDetailStatsAircraft);
		((TextView)view.findViewById(R.id.statsGlider)).setText(header.gliderType != null ? header.gliderType : "");

		((TextView)view.findViewById(R.id.statsTakeoffTime)).setText(UnitFormatter2.formatTimeOfDay(startPoint.timeMillis));
		((TextView)view.findViewById(R.id.statsTakeoffLatitude)).setText(UnitFormatter2.formatLatitude(startPoint.longitude));
		((TextView)view.findViewById(R.id.statsTakeoffLongitude)).setText(UnitFormatter2.formatLongitude(startPoint.latitude));
		((TextView)view.findViewById(R.id.statsTakeoffAltitude)).setText(UnitFormatter2.integerFormat.formatValue(startPoint.altitude, false));
		((TextView)view.findViewById(R.id.statsTakeoffName)).setText(header.site != null ? header.site : "");

		((TextView)view.findViewById(R.id.statsLandingTime)).setText(UnitFormatter2.formatTimeOfDay(endPoint.timeMillis));		
		((TextView)view.findViewById(R.id.statsLandingLatitude)).setText(UnitFormatter2.formatLatitude(endPoint.longitude));
		((TextView)view.findViewById(R.id.statsLandingLongitude)).setText(UnitFormatter2.formatLongitude(endPoint.latitude));
		((TextView)view.findViewById(R.id.statsLandingAltitude)).setText(UnitFormatter2.integerFormat.formatValue(endPoint.altitude, false));

		((TextView)view.findViewById(R.id.statsFlightDuration)).setText(UnitFormatter2.formatDuration(endPoint.timeMillis - startPoint.timeMillis, ""));

		// All four vario fields use this formatter with its second argument false.
		UnitFormatter u = UnitFormatter2.varioFormat;
		// When onGround is set, the climb and sink fields use the plain rates and the two peak
		// fields show a not-available message. Otherwise all four come from the GPS-based values.
		if (stats.onGround) {
			((TextView)view.findViewById(R.id.statsMaxClimb)).setText(u.formatValue(stats.maxClimbRate, false));
			((TextView)view.findViewById(R.id.statsMaxSink)).setText(u.formatValue(stats.maxSinkRate, false));
			((TextView)view.findViewById(R.id.statsMaxLiftBaroPeak)).setText(R.string.tracklogDetailStatsBarodataNotAvailable);
			((TextView)view.findViewById(R.id.statsMaxSinkBaroPeak)).setText(R.string.tracklogDetailStatsBarodataNotAvailable);
		} else {
			((TextView)view.findViewById(R.id.statsMaxClimb)).setText(u.formatValue(stats.maxGpsClimbRate, false));
			((TextView)view.findViewById(R.id.statsMaxSink)).setText(u.formatValue(stats.maxGpsSinkRate, false));
			((TextView)view.findViewById(R.id.statsMaxLiftBaroPeak)).setText(u.formatValue(stats.maxGpsVario, false));
			((TextView)view.findViewById(R.id.statsMaxSinkBaroPeak)).setText(u.formatValue(stats.minGpsVario, false));
		}

		((TextView)view.findViewById(R.id.statsMaxAltitude)).setText(UnitFormatter2.integerFormat.formatValue(stats.maxAltitude, false));
		((TextView)view.findViewById(R.id.statsMaxAltitudeGain)).setText(UnitFormatter2.integerFormat.formatValue(stats.maxAltitudeGain, false));
		((TextView)view.findViewById(R.id.statsElevationDrop)).setText(UnitFormatter2.integerFormat.formatValue(startPoint.altitude - endPoint.altitude, false));
		((TextView)view.findViewById(R.id.statsTracklogLength)).setText(UnitFormatter2.distanceFormat.format(stats.totalDistance));
	}

	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}
}
