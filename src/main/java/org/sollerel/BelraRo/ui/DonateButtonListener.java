/*
 * Click handler for the donation screen: action 0 opens ProActivity with the launch_context extra
 * set to donations. Every action finishes the donation activity.
 */
package org.sollerel.BelraRo.ui;

import android.content.Intent;
import android.view.View;

public final class DonateButtonListener implements View.OnClickListener {

	public final int action;
	public final DonateActivity activity;
	
	public DonateButtonListener(DonateActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		switch (action) {
		case 0:
			Intent intent = new Intent(activity, ProActivity.class);
			intent.putExtra("launch_context", "donations");
			activity.startActivity(intent);
			activity.finish();
			return;
		default:
			activity.finish();
		    return;
		
		}
		
	}

}
