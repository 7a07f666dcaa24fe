/*
 * Adapter for a sub-list drawn inside a TerrainTreeAdapter row. It shows tree data like its parent
 * but hands observer registration to the outer adapter, so both levels share one observer list.
 */
package app.terrain;

import android.database.DataSetObserver;
import android.widget.ExpandableListView;

/**
 * Adapter of a nested list; data set observers are registered with the parent adapter.
 */
public final class NestedChildAdapter extends TerrainTreeAdapter {
    public final TerrainTreeAdapter parentAdapter;

    public NestedChildAdapter(TerrainNode root, ExpandableListView.OnChildClickListener listener, int depth, long baseId, TerrainTreeAdapter parentAdapter) {
        super(root, listener, depth, baseId);
        this.parentAdapter = parentAdapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The observer goes into the parent's list, so this adapter's own inherited observers list
        // stays empty.
        parentAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        parentAdapter.unregisterDataSetObserver(observer);
    }
}
