/*
 * Dialog button handler that closes the upload task's activity, whichever button was pressed.
 */
package org.sollerel.BelraRo.tracklog;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
	public final SolleRelUploadTask task;
	
	public FinishOnClickListener(SolleRelUploadTask task) { 
		super();
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.finish();
	}
}
