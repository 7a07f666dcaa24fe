/*
 * One click handler for three buttons, chosen by mode: 0 queues downloads for the selected
 * region's tiles, 1 cancels and drops that region's status-3 tiles, and any other value asks for
 * confirmation before deleting the region. All three work on the owning MapDownloadFragment's
 * selectedCountry, downloadedTiles, downloadController and buttons. Status reads and removals are
 * done while holding the lock on the downloadedTiles object.
 */
package app.terrain;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickHandler;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.maps.MapDownloadFragment;

/**
 * Reacts to the download, stop and delete buttons in the tile download area.
 */
public final class TileActionListener implements View.OnClickListener {

    /**
     * 0 downloads, 1 stops; every other value deletes.
     */
    public final int mode;
    public final MapDownloadFragment owner;

    public TileActionListener(MapDownloadFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                startDownload();
                break;
            case 1:
                cancelSelectedDownloads();
                break;
            default:
                deleteSelection();
                break;
        }
    }


    private void startDownload() {
        MapDownloadFragment f = owner;
        // With no region selected, nothing happens and the UI is not refreshed.
        if (f.selectedCountry == null) {
            return;
        }

        int count = 0;
        for (TileKey tile : (ArrayList<TileKey>) f.selectedCountry.tiles) {
            boolean isDownloadedOrPending;
            DownloadQueue downloaded = f.downloadedTiles;
            synchronized (downloaded) {
                final int status = downloaded.getStatus(tile);
                // Tiles with status 4 or 3 are skipped; 4 is also the status applySelection counts
                // as complete.
                isDownloadedOrPending = status == 4 || status == 3;
            }
            if (!isDownloadedOrPending) {
                // start download if we have not downloaded or scheduled download yet
                String name = String.format(Locale.ENGLISH, "%03dx%03d.gec", tile.tileX, tile.tileY);

                String url = String.format(Locale.ENGLISH, AppConfig.terrainTileUrlSetting.getValue() + "%dx%d", tile.tileX, tile.tileY);
                f.downloadController.j(tile, name, url);
                f.downloadedTiles.markQueued(tile);
                count++;
            }
        }
        // The buttons switch to stop-only and w() runs only when at least one tile was handed to
        // j() in the loop above.
        if (count > 0) {
            f.deleteButton.setVisibility(View.GONE);
            f.downloadButton.setVisibility(View.GONE);
            f.stopButton.setVisibility(View.VISIBLE);
            // Flags the map view for redraw before invalidate, so it paints again.
            f.mapView.needsRedraw = true;
            f.mapView.invalidate();

            f.downloadController.w();
        }
        f.updateUi();
    }

    private void cancelSelectedDownloads() {
        MapDownloadFragment f = owner;
        // h() runs even when no region is selected.
        f.downloadController.h();
        if (f.selectedCountry != null) {
            DownloadQueue downloadedTiles = f.downloadedTiles;
            synchronized (downloadedTiles) {
                for (TileKey tile : (ArrayList<TileKey>) f.selectedCountry.tiles) {
                    // Only status-3 tiles are removed, so tiles that reached status 4 stay
                    // recorded.
                    if (downloadedTiles.getStatus(tile) == 3) {
                        downloadedTiles.remove(tile);
                    }
                }
            }
        }
        // Recomputes every leaf's selected flag from the updated queue, so the check marks reflect
        // the removals.
        f.countries.applySelection(f.downloadedTiles);
        f.updateUi();
    }

    private void deleteSelection() {
        final MapDownloadFragment f = owner;
        if (f.selectedCountry == null) {
            return;
        }
        final FragmentActivity activity = f.getActivity();
        // The dialog needs an activity, so a fragment without one does nothing.
        if (activity == null)
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dlgDelete);
        builder.setMessage(String.format(f.getString(R.string.dlgDeleteGecMessage), f.selectedCountry.name));
        // Confirming hands action 3 and the fragment to DialogClickHandler; the cancel button has
        // no handler and only closes the dialog.
        builder.setPositiveButton(R.string.dlgOk, new DialogClickHandler(3, f));
        builder.setNegativeButton(R.string.dlgCancel, null);
        builder.show();
    }
}
