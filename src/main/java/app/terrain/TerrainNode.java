package app.terrain;

import java.util.ArrayList;


/**
 * A node of the terrain region tree; leaves hold the tiles of one region.
 */
public final class TerrainNode {

    public String name;
    public TerrainNode[] children;
    public ArrayList tiles;
    public int byteSize;
    public int doneCount;
    public int pendingCount;
    public int errorCount;
    public int totalCount;
    public boolean selected;

    /**
     * Recursively collects all selected leaf items in the whole tree.
     *
     * @param selected The result list
     */
    public void collectSelected(ArrayList selected) {
        // Only leaves (children null) are added, and the flag of inner nodes is ignored. The list
        // is appended to, not cleared.
        TerrainNode[] children = this.children;
        if (children != null) {
            for (TerrainNode child : children) {
                child.collectSelected(selected);
            }
        } else {
            if (this.selected) {
                selected.add(this);
            }
        }
    }

    /**
     * Marks each leaf as selected when all of its tiles are downloaded.
     * @param tiles The download states of the tiles.
     */
    public void applySelection(final DownloadQueue tiles) {
        TerrainNode[] children = this.children;

        if (children != null) {
            for (TerrainNode child : children) {
                child.applySelection(tiles);
            }
        } else {
            // Leaves must have a non-null tile list. An empty list yields selected = true.
            for (TileKey tile : (ArrayList<TileKey>) this.tiles) {
                int status = tiles.getStatus(tile);
                // The first tile that is not at status 4 ends the check as unselected.
                if (status != 4) {
                    this.selected = false;
                    return;
                }
            }
            this.selected = true;
        }
    }
}
