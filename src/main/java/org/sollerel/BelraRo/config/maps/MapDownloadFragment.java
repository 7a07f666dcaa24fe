/*
 * Lists terrain regions in a tree, shows their tiles on a map, and handles download, stop and
 * delete for the chosen region. onCreate prepares the tile folder, scans it into the shared
 * DownloadQueue and points the download controller's change callback at updateUi. onCreateView
 * wires the views and starts a background thread that loads the region list and posts the finished
 * tree back through the main-thread Handler. updateUi runs on each controller change and after the
 * tree loads: it recounts the selected region's tile states, moves the map highlight and shows or
 * hides the buttons. onDestroy clears the callback and infoText first, so late background results
 * find no view to touch.
 */
package org.sollerel.BelraRo.config.maps;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

import app.terrain.ChildTileClickListener;
import app.terrain.DownloadQueue;
import app.terrain.TerrainNode;
import app.terrain.TerrainTreeAdapter;
import app.terrain.TileActionListener;
import app.terrain.TileDownloadController;
import app.terrain.TileKey;
import geodesy.BoundingBox;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

/**
 * The terrain tab of the maps screen: the region tree (from the tile server's region list), the
 * tile map, and download / stop / delete of the selected region's terrain tiles (.gec files in
 * Map/gec).
 */
public final class MapDownloadFragment extends Fragment {
    /**
     * Serves two purposes: it is the file name of the cached list inside mapDir, and it is
     * appended to the terrain tile URL setting when the list is fetched.
     */
    public static final String REGIONS_FILE = "regions.json";

    /**
     * Starts as an empty node so updateUi and getDeletableFiles can run before the list has
     * loaded; showRegions replaces it.
     */
    public TerrainNode countries = new TerrainNode();
    /**
     * Region that updateUi reports on; null, or a node without tiles, shows the prompt to pick a
     * region.
     */
    public TerrainNode selectedCountry;
    public File mapDir;
    /**
     * Tile status store shared by this fragment, the download controller and the map view.
     */
    public final DownloadQueue downloadedTiles = new DownloadQueue();
    public TileDownloadController downloadController;
    public TerrainTreeAdapter adapter;
    public Button downloadButton;
    public Button stopButton;
    public Button deleteButton;
    public TextView infoText;
    public TerrainMapView mapView;
    public ExpandableListView listView;
    /**
     * Brings results from the region thread back to the main thread, where views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Region whose tiles are currently marked highlighted in downloadedTiles, so updateUi can
     * unmark them when the selection moves and recenter the map only on a new region.
     */
    private TerrainNode highlighted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapDir = AppConfig.getDirectory("Map/gec");
        // Creates the folder so the scan and later tile writes have somewhere to go; the result is
        // ignored when the folder already exists.
        mapDir.mkdirs();
        downloadedTiles.scanDirectory(mapDir);
        downloadController = new TileDownloadController(mapDir, downloadedTiles);
        // Each controller change refreshes the view; onDestroy clears this so a destroyed fragment
        // is not called back.
        downloadController.onChange = this::updateUi;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.maps_terrain, container, false);
        listView = v.findViewById(R.id.terrainRegions);
        mapView = v.findViewById(R.id.terrainMap);
        infoText = v.findViewById(R.id.terrainInfo);
        downloadButton = v.findViewById(R.id.terrainDownload);
        stopButton = v.findViewById(R.id.terrainStop);
        deleteButton = v.findViewById(R.id.terrainDelete);
        mapView.tiles = downloadedTiles;
        // One listener class serves all three buttons, told apart by the number passed to it.
        downloadButton.setOnClickListener(new TileActionListener(this, 0));
        stopButton.setOnClickListener(new TileActionListener(this, 1));
        deleteButton.setOnClickListener(new TileActionListener(this, 2));
        listView.setOnChildClickListener(new ChildTileClickListener(this));
        infoText.setText(R.string.mapsTerrainLoading);
        // Region loading does network and file I/O, so it runs on its own thread, and the view
        // returns at once with the loading text shown.
        new Thread(this::loadRegions, "TerrainRegions").start();
        // If no region is selected yet, this first pass shows the pick-a-region prompt and hides
        // download and delete.
        updateUi();
        return v;
    }

    @Override
    public void onDestroy() {
        // The callback and infoText are cleared before cancelAll, so any change fired by
        // cancelling, and any region-load failure posted later, returns early instead of touching
        // a dead view.
        downloadController.onChange = null;
        infoText = null;
        downloadController.cancelAll();
        super.onDestroy();
    }

    /** Reads the region list (downloading it once from the tile server) and shows it. */
    private void loadRegions() {
        try {
            File file = new File(mapDir, REGIONS_FILE);
            // The list is fetched only when no cached copy exists; an invalid copy is deleted
            // below, so the next load fetches it again.
            if (!file.exists()) {
                HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.terrainTileUrlSetting.getValue() + REGIONS_FILE).openConnection();
                // The resources open in order, so if the request fails, getInputStream throws
                // before the output file is created and no empty cache is left behind.
                try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    c.disconnect();
                }
            }
            // A null result marks unreadable data. The cached file is removed so a later load
            // downloads it again, and the exception sends control to the error message.
            TerrainTilesGroup group = TerrainTilesGroup.fromJson(Files.readAllBytes(file.toPath()));
            if (group == null) {
                file.delete();
                throw new IllegalStateException("invalid region list");
            }
            TerrainNode root = toNode(group, "");
            // The tree is built on the background thread; only the step that shows it is posted.
            handler.post(() -> showRegions(root));
        } catch (Exception e) {
            Logger.logErrorWithException("Terrain regions", e);
            // infoText is null once the fragment is destroyed, so a failure that arrives after the
            // screen was left sets nothing.
            handler.post(() -> {
                if (infoText != null) {
                    infoText.setText(getString(R.string.mapsTerrainNoRegions, e.getMessage()));
                }
            });
        }
    }

    /** The region tree of a tile group (leaves keep their tiles). */
    static TerrainNode toNode(TerrainTilesGroup group, String name) {
        // Recurses depth first. A group with children becomes an inner node with one child node
        // per child group. Any other group becomes a leaf with its own copy of the group's tiles
        // and totalCount set to their count. Example: a group with two child leaves of 2 and 1
        // tiles gives a node with two leaves whose totalCount is 2 and 1.
        TerrainNode node = new TerrainNode();
        // Every child is converted with an empty fallback name, so an unnamed group is named "".
        node.name = group.name != null ? group.name : name;
        if (group.children != null) {
            node.children = new TerrainNode[group.children.length];
            for (int i = 0; i < group.children.length; i++) {
                node.children[i] = toNode(group.children[i], "");
            }
        } else {
            node.tiles = new ArrayList<>(group.tiles);
            node.totalCount = group.tiles.size();
        }
        return node;
    }

    private void showRegions(TerrainNode root) {
        // getActivity is null once the fragment is detached, and the post can run after that, so
        // the tree is dropped.
        if (getActivity() == null) {
            return;
        }
        countries = root;
        // The new tree is matched against downloadedTiles before the adapter sees it.
        countries.applySelection(downloadedTiles);
        adapter = new TerrainTreeAdapter(root, new ChildTileClickListener(this));
        listView.setAdapter(adapter);
        updateUi();
    }

    /** The downloaded tiles of node that no other fully downloaded region uses. */
    public ArrayList<TileKey> getDeletableFiles(TerrainNode node) {
        // Gathers the tiles of every other selected region into used, then keeps those of node's
        // tiles that are downloaded and in none of them. Example: regions A with tiles {1,2} and B
        // with {2,3}, both selected, all downloaded: for A the result is {1}, because B still
        // needs tile 2.
        ArrayList<TerrainNode> selected = new ArrayList<>();
        countries.collectSelected(selected);
        HashSet<TileKey> used = new HashSet<>();
        for (TerrainNode other : selected) {
            // The identity check skips node itself if it is among the selected regions.
            if (other != node) {
                used.addAll((ArrayList<TileKey>) other.tiles);
            }
        }
        ArrayList<TileKey> result = new ArrayList<>();
        // A null node, or an inner node without tiles, gives an empty list.
        if (node != null && node.tiles != null) {
            for (TileKey tile : (ArrayList<TileKey>) node.tiles) {
                if (downloadedTiles.getStatus(tile) == DownloadQueue.DOWNLOADED && !used.contains(tile)) {
                    result.add(tile);
                }
            }
        }
        return result;
    }

    /** Shows the selected region: its tile counts, its tiles on the map, the buttons that apply. */
    public void updateUi() {
        // infoText is null before onCreateView and after onDestroy, so controller callbacks at
        // those times do nothing.
        if (infoText == null) {
            return;
        }
        TerrainNode node = selectedCountry;
        // Unmarks the previous region's tiles when the selection has moved; the current region's
        // tiles are marked again in the loop below.
        if (highlighted != null && highlighted != node && highlighted.tiles != null) {
            for (TileKey tile : (ArrayList<TileKey>) highlighted.tiles) {
                downloadedTiles.setHighlighted(tile, false);
            }
        }
        // A download counts as running while the controller still has files left; during it, only
        // stop is offered.
        boolean running = downloadController.state.remainingFiles > 0;
        if (node == null || node.tiles == null) {
            infoText.setText(R.string.mapsTerrainSelectRegion);
            downloadButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            int done = 0, pending = 0, failed = 0;
            // The ranges start empty so the first tile sets them. x is the tile column as a
            // fraction of 720, so minX 1 and maxX 0 are the far ends; y starts at the widest
            // doubles. Example: column 388 gives x from 388/720 ≈ 0.5389 to 389/720 ≈ 0.5403.
            double minX = 1, maxX = 0, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (TileKey tile : (ArrayList<TileKey>) node.tiles) {
                int status = downloadedTiles.getStatus(tile);
                if (status == DownloadQueue.DOWNLOADED) done++;
                else if (status == DownloadQueue.QUEUED) pending++;
                else if (status == DownloadQueue.FAILED) failed++;
                downloadedTiles.setHighlighted(tile, true);
                minX = Math.min(minX, tile.tileX / 720.0);
                maxX = Math.max(maxX, (tile.tileX + 1) / 720.0);
                // Both row edges go through rowY and are compared, so the box is correct whichever
                // way the mapping runs.
                double y1 = DownloadQueue.rowY(tile.tileY);
                double y2 = DownloadQueue.rowY(tile.tileY + 1);
                minY = Math.min(minY, Math.min(y1, y2));
                maxY = Math.max(maxY, Math.max(y1, y2));
            }
            // The counts are written back into the node, where readers such as the tests waiting
            // on doneCount see them.
            node.doneCount = done;
            node.pendingCount = pending;
            node.errorCount = failed;
            node.totalCount = node.tiles.size();
            infoText.setText(getString(R.string.mapsTerrainRegionInfo, node.name, done, node.totalCount, pending, failed));
            // Download shows only while idle with some tile missing; delete shows only while idle
            // with at least one tile on disk. Example: 2 tiles, 1 done, nothing running: both
            // show.
            downloadButton.setVisibility(!running && done < node.totalCount ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(!running && done > 0 ? View.VISIBLE : View.GONE);
            // The map recenters only when the selection changes, so refreshes during a download
            // keep the current view; an empty region has no box to show.
            if (node != highlighted && !node.tiles.isEmpty()) {
                mapView.showArea(new BoundingBox(minX, minY, maxX, maxY));
            }
        }
        highlighted = node;
        stopButton.setVisibility(running ? View.VISIBLE : View.GONE);
        // Skipped while the tree is still the empty starting node.
        if (countries.children != null) {
            countries.applySelection(downloadedTiles);
        }
        if (adapter != null) {
            // Tells each observer registered on the adapter that the data changed, so the list
            // redraws with the new counts.
            for (DataSetObserver observer : (ArrayList<DataSetObserver>) adapter.observers) {
                observer.onChanged();
            }
        }
        // Flags the map for a fresh draw of highlight and status changes, then asks for one.
        mapView.needsRedraw = true;
        mapView.invalidate();
    }
}
