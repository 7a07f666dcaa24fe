package org.sollerel.BelraRo.tracklog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

/**
 * Lists the .igc tracklogs of one directory. A tap either returns the file path as the result, or
 * opens the activity named in the "activity" extra, passing the path and the list position.
 */
public class ChooseIGCFileActivity extends BaseActivity
{
	/**
	 * Fragment containing list of tracklog files.
	 */
	public FileListFragment fileListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppConfig.applyTheme(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(R.string.menu_tracklogs);
			actionBar.show();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// setup fragment that displays list
		fileListFragment = new FileListFragment();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fileListFragment).commit();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		AppConfig.applyLocale(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
			}
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes sent back by the launched activity. They are negative custom values, so
		// they cannot be mistaken for RESULT_OK (-1) or RESULT_CANCELED (0).
		if (resultCode == RESULT_FINISH_ALL) {
			finish();
		}
		if (resultCode == RESULT_FILE_DELETED) {
			if (fileListFragment != null) {
				int index = data.getIntExtra("index", -1);
				// The index comes from the child activity and defaults to -1. It is range-checked
				// because the list may have been rebuilt since the item was opened.
				if (index > -1 && index < fileListFragment.entries.size()) {
					fileListFragment.entries.remove(index);
					fileListFragment.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Fragment that displays file list
	public static class FileListFragment extends ListFragment
	{
		public static final int DEFAULT_REQUEST = 0;


		public Handler handler;

		/**
		 * Filesystem directory that is currently opened.
		 */
		public File directory;

		/**
		 * List of the entries that are currently displayed.
		 */
		public ArrayList<TrackLogFileItem> entries;

		/**
		 * List view adapter.
		 */
		public IgcFileAdapter adapter;

		/**
		 * Loads the file headers in a background thread.
		 */
		public FileHeaderLoader loader;


		@Override
		public void onCreate(Bundle savedInstanceState) {
			try {
				super.onCreate(savedInstanceState);
				handler = new Handler();

				if (savedInstanceState != null) {
					// Try to restore the previously saved directory.
					String path = savedInstanceState.getString("path");
					if (path != null) {
						directory = new File(path);
					}
				}

				if (directory == null) {
					// Set status and external directory
					String exStatus = android.os.Environment.getExternalStorageState();
					directory = AppConfig.getStorageDirectory("Tracklogs");
					if (!exStatus.equals(android.os.Environment.MEDIA_MOUNTED) && !exStatus.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
						// When external storage not mounted, open root
						directory = File.listRoots()[0];
					}
				}
				loadFiles();
			} catch (Exception e) {
				Logger.logErrorException(e);
			}
		}


		@Override
		public void onSaveInstanceState(final Bundle outState) {
			// Save the directory state.
			outState.putString("path", directory.getAbsolutePath());
		}


		@Override
		public void onDestroyView() {
			// ask the header loader to stop
			if (loader != null)
			synchronized (loader) {
				loader.stopRequested = true;
				loader.notify();
			}
			super.onDestroyView();
		}


		public void loadFiles() {
			try {
				File[] files = directory.listFiles();

				if (files == null) {
					// listFiles() returns null when the directory cannot be read
					files = new File[0];
				}

				// sort files
				if (directory.getAbsolutePath().endsWith("Tracklogs")) {
					Arrays.sort(files, new Comparator<File>() {
						public int compare(File f1, File f2) {
							long diff = f1.lastModified() - f2.lastModified();
							// The long difference is mapped to -1, 0 or 1 rather than cast to int.
							// A cast could flip the sign for large gaps in time. The newest file
							// comes first.
							return diff > 0 ? -1 : (diff == 0 ? 0 : 1);
						}
					});
				} else {
					Arrays.sort(files, new FileNameComparator());
				}
				entries = new ArrayList<>();

				int counter = 0;

				// create entries for files
				for (File file : files) {
					String name = file.getName();
					// Locale.ENGLISH keeps case folding independent of the device language, so
					// ".IGC" always matches.
					if (file.isFile() && name.toLowerCase(Locale.ENGLISH).endsWith(".igc")) {
						// The counter only advances for accepted files, so each item's number
						// equals its position in entries.
						entries.add(new TrackLogFileItem(counter++, name, file.getAbsolutePath()));
					}
				}

				// set list adapter
				setListAdapter(adapter = new IgcFileAdapter(this));

				loader = new FileHeaderLoader(this);
				new Thread(loader).start();
			} catch (Exception e) {
				Logger.logErrorException(e);
			}
		}

		/**
		 * Handles user click on the entry - launches the requested activity or returns the file path.
		 */
		@Override
		public void onListItemClick(ListView listView, View view, int position, long id) {
			// get selected entry
			TrackLogFileItem e = entries.get(position);

			Activity activity = getActivity();
			if (activity == null) return;

			String activityToLaunch = activity.getIntent().getStringExtra("activity");

			if (activityToLaunch != null) { // if activity is set, launch it instead of finishing
				try {
					Intent intent = new Intent(activity, Class.forName(activityToLaunch));
					intent.putExtra("path", e.filePath);
					// The position is sent so the child can return it with RESULT_FILE_DELETED and
					// the row can be removed.
					intent.putExtra("index", position);
					startActivityForResult(intent, DEFAULT_REQUEST);
				} catch (ClassNotFoundException cnfe) {
					Logger.logVerboseException(cnfe);
				}
			} else {
				Intent i = new Intent();
				i.putExtra("result", e.filePath);
				activity.setResult(RESULT_OK, i);
				activity.finish();
			}
		}

		@Override
		public void onStart()
		{
			super.onStart();
			try {
				getListView().setOnScrollListener(new IgcListScrollListener(this));
			} catch (Exception e) {
				Logger.logErrorException(e);
			}
		}
	}

	static final int RESULT_FINISH_ALL = -1000;
	static final int RESULT_FILE_DELETED = -1003;
}
