/*
 * Carries out the choice made in a tracklog detail dialog against the statically loaded tracklog.
 * Action 0 deletes the file and its database row, action 1 makes the file the IGC position source,
 * and any other action just closes the screen.
 */
package org.sollerel.BelraRo.tracklog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

public final class TracklogDialogClickListener implements DialogInterface.OnClickListener {
	public final int action;
	public final TracklogDetailActivity task;

	public TracklogDialogClickListener(TracklogDetailActivity task, int action) {
		this.action = action;
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (action) {
			case 0: {
				// The database row is removed only when the file delete succeeds. Either way the
				// caller gets result -1003, with the list index it passed in, or -1 if there was
				// none.
				if (new File((String) TracklogDetailActivity.loadedTracklog.path).delete()) {
					SQLiteDatabase db = PlacesPaymentsDb.openDatabase();
					try {
						db.execSQL("delete from Tracklogs where MD5=?", new Object[]{(String) TracklogDetailActivity.loadedTracklog.md5});
					} catch (Throwable e) {
						Logger.logErrorException(e);
					} finally {
						// closeDatabase runs in finally so the connection is released even when
						// the delete statement throws.
						PlacesPaymentsDb.closeDatabase();
					}
				}
				Intent data = new Intent();
				data.putExtra("index", task.getIntent().getIntExtra("index", -1));
				task.setResult(-1003, data);
				task.finish();
				return;
			}
			case 1:
				// The file path is stored before the source is switched to IGC, so the new source
				// has a file to read.
				AppConfig.igcSourceFile.setValue((String) TracklogDetailActivity.loadedTracklog.path);
				AppConfig.positionSource.setValue(AltSource.IGC);
				task.setResult(-1000);
				task.finish();
				return;
			default:
				task.finish();
				return;
		}
	}
}
