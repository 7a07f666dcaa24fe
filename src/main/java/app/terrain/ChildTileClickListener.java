/*
 * Makes a clicked leaf row of the terrain tree the fragment's selected region and refreshes its
 * UI; rows whose TerrainNode has no tile list are left unhandled.
 */
package app.terrain;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.sollerel.BelraRo.config.maps.MapDownloadFragment;

/**
 * Handles clicks onto the tile list view.
 */
public final class ChildTileClickListener implements ExpandableListView.OnChildClickListener {

    public final MapDownloadFragment owner;

    public ChildTileClickListener(MapDownloadFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MapDownloadFragment f = owner;
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        Object child = adapter.getChild(groupPosition, childPosition);
        // The cast requires the list's adapter to serve TerrainNode children, as
        // TerrainTreeAdapter and NestedChildAdapter do.
        TerrainNode childNode = (TerrainNode) child;
        if (childNode.tiles != null) {
            // we have clicked on a leaf node - make it the selected country
            f.selectedCountry = childNode;
            f.updateUi();
            return true;
        }
        // Returning false reports the click as not consumed, so the fragment's selection is
        // unchanged.
        return false;

    }
}
