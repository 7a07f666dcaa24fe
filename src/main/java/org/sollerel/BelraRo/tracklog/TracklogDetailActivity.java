/*
 * Shows one tracklog file in a tabbed pager whose first three pages are statistics, a routes chart
 * and a SolleRel panel. onCreate either reuses the tracklog kept in a static field by an earlier
 * instance, when the file size still matches, or shows a blocking wait dialog and starts a
 * background DispatchTask with the intent's path. onTracklogLoaded takes the result: with no
 * tracklog or no points it shows an error dialog, otherwise it fills the three fragments and
 * starts chart work on another thread unless cached chart data can be reused. Action bar items
 * confirm delete or replay with a dialog, or share the file.
 */
package org.sollerel.BelraRo.tracklog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import belraro.dispatch.DispatchTask;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.TabPagerAdapter;
import org.sollerel.BelraRo.util.Logger;

public class TracklogDetailActivity extends BaseActivity {
	/**
	 * Created in onCreate on the main thread, so it is tied to the main looper.
	 */
	public Handler handler;

	// kept static so that the loaded data survives recreation of the activity
	public static IgcFile loadedTracklog;
	/**
	 * Static like loadedTracklog; onTracklogLoaded reuses it instead of starting a new chart
	 * thread when the tracklog came from the static field.
	 */
	public static TrackSegments cachedChartData;

	public TracklogStatsFragment statsFragment;
	public TracklogRoutesFragment chartFragment;
	public TracklogSolleRelFragment sollerelFragment;
	/**
	 * Non-null while the wait dialog is shown; set back to null after dismissing so neither
	 * onTracklogLoaded nor onDestroy dismisses it twice.
	 */
	public AlertDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.applyTheme(this);
		setContentView(R.layout.viewpager);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.tracklogDetail);
			actionBar.show();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// set up tab views
		TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager(), 4);
		ViewPager pager = findViewById(R.id.viewpager);
		pager.setAdapter(adapter);

		// retrieve the fragments of the tabs
		adapter.startUpdate(pager);
		// Between startUpdate and finishUpdate the fragments for pages 0, 1 and 2 are fetched at
		// once, so onTracklogLoaded can fill them even before the pager shows those tabs; the
		// casts depend on the adapter's page order.
		statsFragment = (TracklogStatsFragment)
				adapter.instantiateItem(pager, 0);
		chartFragment = (TracklogRoutesFragment)
				adapter.instantiateItem(pager, 1);
		sollerelFragment = (TracklogSolleRelFragment)
				adapter.instantiateItem(pager, 2);
		adapter.finishUpdate(pager);

		TabLayout tablayout = findViewById(R.id.sliding_tabs);
		tablayout.setupWithViewPager(pager);

		// set up tracklog reading
		try {
			handler = new Handler();
			// The flag is set only by onSaveInstanceState, so a fresh launch always reads the file
			// again.
			if (savedInstanceState != null && savedInstanceState.getBoolean("loadFromStaticVariable")) {
				IgcFile trackLog = loadedTracklog;
				if (trackLog != null) {
					File file = trackLog.path != null ? new File(trackLog.path) : null;

					// Stays true when the stored path is null, which forces a reload; for example
					// a stored size of 10240 and a file length of 10240 gives false and the cached
					// tracklog is reused.
					boolean fileChanged = true;
					if (file != null)
						fileChanged = (trackLog.size != file.length());

					// when the file has changed or cannot be accessed anymore then trigger a reload
					if (!fileChanged) {
						onTracklogLoaded(true, loadedTracklog, R.string.tracklogDetailErrorReadIGCInvalidFile);
						// Returning here skips the wait dialog and the background read entirely.
						return;
					}
				}
			}

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			if (layoutInflater != null) {
				// The dialog cannot be cancelled, so it stays up until onTracklogLoaded or
				// onDestroy dismisses it.
				View v = layoutInflater.inflate(R.layout.tracklog_detail_waitdialog, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(v);
				builder.setCancelable(false);
				progressDialog = builder.create();
				progressDialog.show();

				String path = getIntent().getStringExtra("path");
				if (path != null) {
					// The read runs off the main thread; the task receives this activity and the
					// path.
					new Thread(new DispatchTask(this, 22, path)).start();
				}
			}
		} catch (Exception e) {
			Logger.logErrorException(e);
		}
	}

	public void onTracklogLoaded(boolean loadedFromCache, IgcFile trackLog, int errorId) {
		// A cached load never showed the dialog, so only a fresh load dismisses it; the exceptions
		// are caught because the dialog's window may already be gone.
		if (!loadedFromCache && progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (IllegalArgumentException | WindowManager.BadTokenException e) {
				Logger.logErrorException(e);
			}
		}
		if (trackLog == null || trackLog.points.length == 0) {
			if (trackLog == null) {
				Logger.logInfo("Problem reading igc file - null");
			} else {
				Logger.logInfo("Problem reading igc file - no points");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setMessage(errorId);
			// Button listener gets this activity and the code 2.
			builder.setPositiveButton(R.string.dlgClose, new TracklogDialogClickListener(this, 2));
			builder.show();
		} else {
			// set training data
			loadedTracklog = trackLog;
			statsFragment.data = trackLog;
			statsFragment.updateStats(statsFragment.getView());

			// load chart data
			if (!loadedFromCache || cachedChartData == null) {
				// asynchronous chart data reading
				new Thread(new DispatchTask(this, 24, trackLog)).start();
			} else {
				cachedChartData = cachedChartData;
				chartFragment.routes = cachedChartData;
				chartFragment.updateRoutes();
			}

			// setup sollerel users/teams
			sollerelFragment.tracklog = trackLog;
			// Panels are rebuilt from the fragment's current view after the tracklog is assigned.
			sollerelFragment.setupPanels(sollerelFragment.getView());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Makes the next onCreate try the static tracklog before reading the file again.
		outState.putBoolean("loadFromStaticVariable", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// When the returned intent carries this extra, the SolleRel panels are rebuilt with
			// the new value.
			String url = data.getStringExtra("RESULT_SOLLEREL_URL");
			if (url != null) {
				sollerelFragment.sollerelUrl = url;
				sollerelFragment.setupPanels(sollerelFragment.getView());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppConfig.applyLocale(this);
	}

	@Override
	public void onDestroy() {
		// Dismissing before super.onDestroy releases the dialog while its window is still
		// attached.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (IllegalArgumentException e) {
				Logger.logErrorException(e);
			} catch (WindowManager.BadTokenException e) {
				Logger.logErrorException(e);
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// adds items to the action bar
		menu.add(0, 2, 0, R.string.tracklogDetailReplay).setIcon(R.drawable.menu_igcreplay)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Item ids 1, 2 and 3 match the cases in onOptionsItemSelected; the order values place
		// replay first, then share, then delete.
		menu.add(0, 3, 1, R.string.actionShare).setIcon(R.drawable.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 2, R.string.tracklogDetailDelete).setIcon(R.drawable.action_trash)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		AlertDialog.Builder builder;
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
				return true;
			}
			case 1: // delete
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.tracklogDetailDelete);
				// Needs loadedTracklog and its path to be set; the message shows only the file
				// name, not the full path.
				builder.setMessage(String.format(getString(R.string.tracklogDetailDeleteDlgMessage), new File(
						loadedTracklog.path).getName()));
				builder.setPositiveButton(R.string.dlgYes, new TracklogDialogClickListener(this, 0));
				builder.setNegativeButton(R.string.dlgNo, null);
				builder.show();
				return true;
			case 2: // launch replay
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.tracklogDetailReplay);
				builder.setMessage(String.format(getString(R.string.tracklogDetailReplayDlgMessage), new File(
						loadedTracklog.path).getName()));
				builder.setPositiveButton(R.string.dlgYes, new TracklogDialogClickListener(this, 1));
				builder.setNegativeButton(R.string.dlgNo, null);
				builder.show();
				return true;
			case 3: // share file
				Intent intent = new Intent();
				File file = new File(loadedTracklog.path);
				intent.setAction(Intent.ACTION_SEND);
				// The authority is the package name plus a fixed suffix, which must match a
				// provider declared for the app or getUriForFile throws.
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".belraro.provider", file);
				intent.setDataAndTypeAndNormalize(uri, "application/igc");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				Intent chooser = Intent.createChooser(intent, getString(R.string.shareAppChooser));
				// The chooser is started only when some app can handle the send intent.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(chooser);
				}
		}
		return false;
	}

}
