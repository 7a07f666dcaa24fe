/*
 * Fills the routes panel of the tracklog detail screen from a TrackSegments result. updateRoutes
 * runs from both onCreateView and onActivityCreated, and it does nothing until routes is set and
 * the view exists. During onCreateView getView is still null, so the first call there returns
 * early. It writes the headline values, then each leg's distance with its share of a total, and
 * finally shows the icon of the one kind with the highest multiplied score.
 */
package org.sollerel.BelraRo.tracklog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import geodesy.Geodesy;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class TracklogRoutesFragment extends Fragment {
    /**
     * While this is null, updateRoutes leaves the panel untouched.
     */
    public TrackSegments routes = null;
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tracklog_detail_routes, container, false);
		updateRoutes();
		return rootView;
	}
	/**
	 * Shows the great-circle distance between two fixes and, when the ratio is a number, its
	 * percentage of totalDistance. For example, a 12,000 m leg with a 40,000 m total gives 30.0%.
	 * A zero leg over a zero total yields NaN, and then only the distance is shown.
	 */
	public final void showLegDistance(int viewId, TrackPoint fix1, TrackPoint fix2, float totalDistance) {
		// The view can be gone by the time this runs, and then nothing is written.
		View rootView = getView();
		if (rootView == null)
			return;

		TextView view = rootView.findViewById(viewId);
		float legDistance = (float) Geodesy.haversineDistance(fix1.latitude, fix1.longitude, fix2.latitude, fix2.longitude);
		float percentage = 100.0F * legDistance / totalDistance;
		String s = UnitFormatter2.distanceFormat.format(legDistance).toString();
		if (!Float.isNaN(percentage))
			s = new StringBuilder(s).append(String.format("  (%.1f%%)", percentage)).toString();
		view.setText(s);
	}

    public final void updateRoutes() {
		if (routes == null) return;

		View rootView = getView();
		if (rootView == null) return;

		((TextView)rootView.findViewById(R.id.routesVP2)).setText(UnitFormatter2.distanceFormat.format(routes.minAltitude));
		((TextView)rootView.findViewById(R.id.routesVP5)).setText(UnitFormatter2.distanceFormat.format(routes.maxAltitude));

		((TextView)rootView.findViewById(R.id.routesPT)).setText(UnitFormatter2.distanceFormat.format(routes.averageGlideRate));
		((TextView)rootView.findViewById(R.id.routesFT)).setText(UnitFormatter2.distanceFormat.format(routes.averageClimbRate));

		// Each segment array is read at indices 0 to 4, so a non-null array must hold at least
		// five points.
		if (routes.climbSegments != null) {
			float totalVP5Distance = routes.maxAltitude;
			showLegDistance(R.id.routesVP5leg1, routes.climbSegments[0], routes.climbSegments[1], totalVP5Distance);
			showLegDistance(R.id.routesVP5leg2, routes.climbSegments[1], routes.climbSegments[2], totalVP5Distance);
			showLegDistance(R.id.routesVP5leg3, routes.climbSegments[2], routes.climbSegments[3], totalVP5Distance);
			showLegDistance(R.id.routesVP5leg4, routes.climbSegments[3], routes.climbSegments[4], totalVP5Distance);
		}

		if (routes.otherSegments != null) {
			// The total is the stored value plus the straight distance from point 0 to point 4,
			// and each leg percentage below is taken against this sum.
			float totalPtDistance = routes.averageGlideRate +
					(float) Geodesy.haversineDistance(routes.otherSegments[0].latitude, routes.otherSegments[0].longitude,
							routes.otherSegments[4].latitude, routes.otherSegments[4].longitude);
			showLegDistance(R.id.routesPTleg1, routes.otherSegments[1], routes.otherSegments[2], totalPtDistance);
			showLegDistance(R.id.routesPTleg2, routes.otherSegments[2], routes.otherSegments[3], totalPtDistance);
			showLegDistance(R.id.routesPTleg3, routes.otherSegments[3], routes.otherSegments[1], totalPtDistance);
			showLegDistance(R.id.routesPTclosing, routes.otherSegments[0], routes.otherSegments[4], totalPtDistance);
		}

		if (routes.glideSegments != null) {
			// This is built like the PT total, from averageClimbRate plus the point 0 to point 4
			// distance.
			float totalFtDistance = routes.averageClimbRate +
					(float) Geodesy.haversineDistance(routes.glideSegments[0].latitude, routes.glideSegments[0].longitude,
							routes.glideSegments[4].latitude, routes.glideSegments[4].longitude);
			showLegDistance(R.id.routesFTleg1, routes.glideSegments[1], routes.glideSegments[2], totalFtDistance);
			showLegDistance(R.id.routesFTleg2, routes.glideSegments[2], routes.glideSegments[3], totalFtDistance);
			showLegDistance(R.id.routesFTleg3, routes.glideSegments[3], routes.glideSegments[1], totalFtDistance);
			showLegDistance(R.id.routesFTclosing, routes.glideSegments[0], routes.glideSegments[4], totalFtDistance);
		}

		// A NaN value scores 0, and any other value is multiplied by its configured multiplier.
		float vp5Scoring = Double.isNaN(routes.maxAltitude) ? 0.0f : routes.maxAltitude * (Float) AppConfig.vp5Multiplier.getValue();
		float ptScoring = Double.isNaN(routes.averageGlideRate) ? 0.0f : routes.averageGlideRate * (Float) AppConfig.ptMultiplier.getValue();
		float ftScoring = Double.isNaN(routes.averageClimbRate) ? 0.0f : routes.averageClimbRate * (Float) AppConfig.ftMultiplier.getValue();
		// VP5 needs a strictly higher score than both others, and when PT equals FT the FT icon
		// wins. So with all three scores at 0, only the FT icon appears.
		if (vp5Scoring > ptScoring && vp5Scoring > ftScoring) {
			rootView.findViewById(R.id.routesVP5ScoredIcon).setVisibility(View.VISIBLE);
		} else if (ptScoring > ftScoring) {
			rootView.findViewById(R.id.routesPTScoredIcon).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.routesFTScoredIcon).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		updateRoutes();
	}
}
