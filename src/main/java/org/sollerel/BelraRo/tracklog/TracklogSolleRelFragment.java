/*
 * Shows the upload panel for one tracklog. setupPanels looks up the tracklog's stored link in the
 * Tracklogs table by MD5. A link found switches to the uploaded panel with a clickable link, a
 * share button and a re-upload button; otherwise the upload panel is shown. Both cases wire the
 * upload and change-aircraft buttons. updateInfo fills the pilot and aircraft details from
 * AppConfig and runs again on every resume, so changes made in the glider chooser appear.
 */
package org.sollerel.BelraRo.tracklog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.MultiClickListener;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import app.ui.clicks.ViewClickHandler;

public class TracklogSolleRelFragment extends Fragment {
    /**
     * tracklog must be set before onCreateView; while it is null, setupPanels returns and no
     * buttons are wired.
     */
    public IgcFile tracklog = null;
	/**
	 * TracklogActionClickListener reads this when sharing. It stays null until a row with a
	 * non-null link is found.
	 */
	public String sollerelUrl = null;

    /**
     * Makes exactly one of the two panels visible. The flag is unboxed, so it must not be null.
     */
    public static void showUploadedPanel(View view, Boolean uploaded) {
		if (uploaded) {
			view.findViewById(R.id.sollerelPanelUpload).setVisibility(View.GONE);
			view.findViewById(R.id.sollerelPanelUploaded).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.sollerelPanelUpload).setVisibility(View.VISIBLE);
			view.findViewById(R.id.sollerelPanelUploaded).setVisibility(View.GONE);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tracklog_detail_sollerel, container, false);
		setupPanels(rootView);
		return rootView;
	}

	@Override
    public final void onResume() {
        super.onResume();
        updateInfo(getView());
    }

	/**
	 * Fills the details section. The label above the aircraft name says glider when the FAI class
	 * value parses to 12 or less, and aircraft otherwise; a value that cannot be parsed counts as
	 * 3, so it reads glider.
	 */
	public final void updateInfo(View rootView) {
		if (rootView == null) return;

		((TextView)rootView.findViewById(R.id.lblUsernameVal)).setText((CharSequence) AppConfig.username.getValue());
		((TextView)rootView.findViewById(R.id.lblFAIClassVal)).setText(
				AppConfig.arrayEntryForValue((String) AppConfig.gliderFaiClass.getValue(), R.array.prefGliderFAIClassValues, R.array.prefGliderFAIClass));
		((TextView)rootView.findViewById(R.id.lblGliderLb)).setText(
				AppUtils.parseIntOrDefault(3, (String) AppConfig.gliderFaiClass.getValue()) <= 12
                        ? R.string.tracklogDetailSolleRelGlider
                        : R.string.tracklogDetailSolleRelAircraft);
		String glider = (String) AppConfig.gliderName.getValue();
		// With a co-pilot set, ", " is appended to the name, followed by either the passenger
		// label or the co-pilot's name.
		if (!AppConfig.getCoPilot().isEmpty()) {
			glider = glider + ", ";
			if (AppConfig.isPassenger()) {
				glider =  new StringBuilder(glider).append(getString(R.string.tracklogDetailSolleRelPassenger)).toString();
			} else {
				glider =  new StringBuilder(glider).append(AppConfig.getCoPilotName()).toString();
			}
		}
		((TextView)rootView.findViewById(R.id.lblGliderVal)).setText(glider);

		TextView lb = ((TextView) rootView.findViewById(R.id.lbEngineTypeLb));
		TextView val = ((TextView) rootView.findViewById(R.id.lbEngineTypeVal));
		// The engine type is shown only for motorized aircraft. Otherwise both label and value are
		// set to GONE so they take no space.
		if (AppConfig.isMotorized()) {
			lb.setVisibility(View.VISIBLE);
			val.setVisibility(View.VISIBLE);
			val.setText(AppConfig.arrayEntryForValue((String) AppConfig.engineType.getValue(),
					R.array.prefAircraftEngineTypeValues, R.array.prefAircraftEngineType));
		} else {
			lb.setVisibility(View.GONE);
			val.setVisibility(View.GONE);
		}
	}

	public final void setupPanels(View rootView) {
		if (tracklog == null) return;
		if (rootView == null) return;

		// A failed query is logged and leaves sollerelUrl as it was, which normally means the
		// upload panel is shown.
		SQLiteDatabase db = PlacesPaymentsDb.openDatabase();
		try {
			Cursor c = db.rawQuery("select SolleRelURL from Tracklogs where MD5=?", new String[]{(String) tracklog.md5});
			// Only the first matching row is used.
			if (c.moveToNext()) {
				sollerelUrl = c.getString(0);
			}
			c.close();
		} catch (Throwable e) {
			Logger.logErrorException(e);
		} finally {
			PlacesPaymentsDb.closeDatabase();
		}

		// If sollerelUrl != null, we already uploaded the flight.
		// We show a panel with a link, a share button and a re-upload button
		if (sollerelUrl != null) {
			showUploadedPanel(rootView, true);

			TextView linkView = ((TextView) rootView.findViewById(R.id.sollerelUrl));
			// The link is wrapped in an anchor tag, and LinkMovementMethod makes the span respond
			// to taps.
			String url = "<a href=\"" + sollerelUrl + "\">" + sollerelUrl + "</a>";
			linkView.setText(AppUtils.toSpanned(url));
			linkView.setMovementMethod(LinkMovementMethod.getInstance());

			((ImageButton) rootView.findViewById(R.id.sollerelLink)).setOnClickListener(
					new TracklogActionClickListener(this, 1));

			((Button) rootView.findViewById(R.id.sollerelBtnReupload)).setOnClickListener(
					new ViewClickHandler(this, 9, rootView));

		} else {
			// Only the upload panel is changed here; the uploaded panel keeps the visibility the
			// layout gives it.
			rootView.findViewById(R.id.sollerelPanelUpload).setVisibility(View.VISIBLE);
		}

		// The upload button is wired in both states, with the tracklog as the upload listener's
		// target.
		MultiClickListener uploadListener = new MultiClickListener(this, rootView);
		uploadListener.target = tracklog;
		rootView.findViewById(R.id.sollerelBtnUpload).setOnClickListener(uploadListener);

		rootView.findViewById(R.id.sollerelBtnChngAircraft).setOnClickListener(
			new TracklogActionClickListener(this, 0));

		// rootView is passed directly because getView still returns null while onCreateView is
		// running.
		updateInfo(rootView);
	}

	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}
}
