/*
 * Feeds the fragment's entries list to a list view, one row per track log file. Each row's layout
 * depends on the item's status. A loading item shows only its name and a loading group. A loaded
 * item shows a details group built from date, pilot, glider and recorder, with absent parts left
 * out.
 */
package org.sollerel.BelraRo.tracklog;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

public final class IgcFileAdapter extends BaseAdapter
{
	public final ChooseIGCFileActivity.FileListFragment holder;

	public IgcFileAdapter(ChooseIGCFileActivity.FileListFragment holder) {
		super();
		this.holder = holder;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// The id changes when an item finishes loading, which matters because hasStableIds returns
		// true. For example, position 3 gives 6 while loading and 7 once status is 2.
		return (2 * position + (((TrackLogFileItem) holder.entries.get(position)).status == 2 ? 1 : 0));
	}

	@Override
	public int getCount() {
		return holder.entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read rows from holder.entries directly.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) 
		{
			Activity activity = holder.getActivity();
			// Without an attached activity there is no inflater, so a blank view is returned in
			// place of a row.
			if (activity == null)
				return new View(null);
			
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.li_igcfile, parent, false);
		}
		
		TrackLogFileItem item = (TrackLogFileItem) holder.entries.get(position);
		
		TextView filename = (TextView)convertView.findViewById(R.id.tvFilename);
		filename.setTextColor(Color.rgb(0,0,0));
		// status 1: details still loading, status 2: details loaded
		switch (item.status) {
		case 1:
			filename.setText(item.displayName);
			((View)convertView.findViewById(R.id.groupLoading)).setVisibility(View.VISIBLE);
			((View)convertView.findViewById(R.id.groupDetails)).setVisibility(View.GONE);
			break;
		case 2:
			filename.setText(item.displayName);
			((View)convertView.findViewById(R.id.groupLoading)).setVisibility(View.GONE);
			((View)convertView.findViewById(R.id.groupDetails)).setVisibility(View.VISIBLE);
			
			// Date alone when pilot is null, otherwise "date - pilot".
			String firstLine = item.pilot == null ? item.date :
				String.format("%s - %s", item.date, item.pilot);
			((TextView)convertView.findViewById(R.id.tvFirstLine)).setText(firstLine);
			
			String secondLine = null;
			// Joins glider and recorder with a comma when both are present, uses whichever one
			// exists, or stays null when neither does.
			if (item.glider != null && item.recorder != null)
				secondLine = String.format("%s, %s", item.glider, item.recorder);
			else if (item.glider != null)
				secondLine = item.glider;
			else if (item.recorder != null)
				secondLine = item.recorder;
			
			((View)convertView.findViewById(R.id.tvSecondLine)).setVisibility(secondLine == null ? View.GONE : View.VISIBLE);
			// A null second line also hides the view, so a recycled row cannot show stale text.
			if (secondLine != null)
				((TextView)convertView.findViewById(R.id.tvSecondLine)).setText(secondLine);
		}
		
		return convertView;
	}
}
