/*
 * Dialog button handler that returns the stored URL as a result extra and closes the upload
 * activity.
 */
package org.sollerel.BelraRo.tracklog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class ResultOnClickListener implements DialogInterface.OnClickListener {
	public String url;
	public final SolleRelUploadTask task;
	
	public ResultOnClickListener(SolleRelUploadTask task) {
		super();
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.putExtra("RESULT_SOLLEREL_URL", url);
		// url is null unless assigned before the click, and it travels with RESULT_CANCELED rather
		// than RESULT_OK.
		task.activity.setResult(Activity.RESULT_CANCELED, intent);
		task.activity.finish();
	}
}
