/*
 * Handles the two action buttons of the upload fragment. Action 0 opens the glider chooser screen,
 * and any other action opens a share chooser with the fragment's stored link as plain text.
 */
package org.sollerel.BelraRo.tracklog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ShareCompat;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.ChooseGliderActivity;

public final class TracklogActionClickListener implements View.OnClickListener {
	public final int action;
	public final TracklogSolleRelFragment task;

	public TracklogActionClickListener(TracklogSolleRelFragment task, int action) {
		this.action = action;
		this.task = task;
	}

	@Override
	public final void onClick(View arg0) {
		TracklogSolleRelFragment t = this.task;
		switch (action) {
			case 0:
				t.startActivity(new Intent(t.getActivity(), ChooseGliderActivity.class));
				return;
			default: {
				Context context = t.getContext();
				// getContext returns null once the fragment is detached, and the share is then
				// skipped without notice.
				if (context != null) {
					// share the SolleRel link as plain text
					ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(context);
					shareBuilder.setType("text/plain");
					shareBuilder.setChooserTitle(context.getText(R.string.tracklogDetailSolleRelShareLink));
					// sollerelUrl is read at click time, so the link shared is the one the
					// fragment holds then.
					shareBuilder.setText((CharSequence) t.sollerelUrl);
					shareBuilder.startChooser();
				}
				return;
			}
		}
	}
}
