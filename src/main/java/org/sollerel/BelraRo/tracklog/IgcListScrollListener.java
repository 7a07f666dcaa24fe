/*
 * On every scroll, replaces the loader's pending queue with the visible rows that are still
 * loading, from bottom to top, then wakes the loader.
 */
package org.sollerel.BelraRo.tracklog;

import android.widget.AbsListView;

public final class IgcListScrollListener implements AbsListView.OnScrollListener {
	public final ChooseIGCFileActivity.FileListFragment holder;

	public IgcListScrollListener(ChooseIGCFileActivity.FileListFragment holder) {
		super();
		this.holder = holder;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		// Locking the loader makes the clear-and-refill atomic, and notify() is only legal while
		// holding this monitor.
		synchronized (holder.loader) {
			holder.loader.pendingFiles.clear();
			// queue visible items whose details are still loading (status 1)
			for (int j = firstVisibleItem + visibleItemCount - 1; j >= firstVisibleItem; j--)
				if (((TrackLogFileItem) holder.entries.get(j)).status == 1) {
					holder.loader.pendingFiles.add(holder.entries.get(j));					
				}
			holder.loader.notify();
		}
	}	
}
