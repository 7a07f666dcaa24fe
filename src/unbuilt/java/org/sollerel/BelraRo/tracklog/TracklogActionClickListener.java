package org.sollerel.BelraRo.tracklog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.w3_2;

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
				t.startActivity(new Intent(t.h(), ChooseGliderActivity.class));
				return;
			default: {
				Context context = t.k();
				if (context != null) {
					// share the SolleRel link as plain text
					w3_2 shareBuilder = new w3_2(context, 1);
					((Intent) shareBuilder.b).setType("text/plain");
					shareBuilder.c = ((Context) shareBuilder.a).getText(R.string.tracklogDetailSolleRelShareLink);
					((Intent) shareBuilder.b).putExtra("android.intent.extra.TEXT", (CharSequence) t.sollerelUrl);
					shareBuilder.n();
				}
				return;
			}
		}
	}
}
