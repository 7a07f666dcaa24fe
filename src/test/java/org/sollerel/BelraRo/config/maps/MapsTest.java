/*
 * Robolectric UI tests for the maps settings. Each test starts as a returning user with a local
 * HTTP server that serves terrain tiles and a map archive from a temporary folder, points the
 * terrain and map download URLs at it, and opens the main screen. Tests then tap through the
 * screens by label and poll with Start.runUntil until the work finishes. The terrain tests check a
 * region's tile download and a region-list failure after the page is left. The map tests follow a
 * download link from the server's page into the app, then check unpacking, deleting, and the
 * widget's map and theme.
 */
package org.sollerel.BelraRo.config.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.terrain.DownloadQueue;
import app.terrain.TileKey;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.Start;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.DownloadMapActivity;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.ui.MapDownloadMgr;
import org.sollerel.BelraRo.widget.w.WVTM;

/** Settings, Maps: terrain tiles of a region and vector maps from the map server's stand-in, used by the map widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = {Start.HostContext.class, Start.HostDownloads.class})
public class MapsTest {
    private Application app;
    private maps.MapServer server;
    // Base URL of the running server; it ends in a slash so paths append directly.
    private String url;

    @Before
    public void device() throws Exception {
        app = Start.returningUser();
        Path folder = Files.createTempDirectory("map-server");
        // Three terrain tiles, two under one country and one under another, plus one map archive,
        // are copied from test resources into the layout the server serves.
        for (String name : new String[]{"terrain/Europe/Slovenia/388x087.gec", "terrain/Europe/Slovenia/389x087.gec",
                "terrain/Europe/Austria/385x084.gec", "maps/europe/Slovenia.map"}) {
            Files.createDirectories(folder.resolve(name).getParent());
            try (InputStream in = MapsTest.class.getResourceAsStream("/maps/" + name)) {
                Files.copy(in, folder.resolve(name));
            }
        }
        server = new maps.MapServer(folder);
        // Port 0 lets the system pick a free port, and start returns the port it got.
        url = "http://localhost:" + server.start(0) + "/";
        // Tiles live under gec/, so the fragment's list request goes to url + "gec/regions.json".
        AppConfig.terrainTileUrlSetting.setValue(url + "gec/");
        AppConfig.mapDownloadUrlSetting.setValue(url);
        Start.open(new Intent(app, MainActivity.class));
        // Gives the main activity half a second of run time to settle before any taps.
        Start.run(Duration.ofMillis(500));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void terrainTilesOfTheRegionChosenAreDownloadedAndMarkedDone() throws Exception {
        // Taps in order: menu, Maps, the Terrain tab, down the tree to the country row labelled
        // with its size, then the download button.
        Start.taps(app.getString(R.string.menu_preferences), "Maps", "Terrain", "Europe", "Slovenia (0B)",
                app.getString(R.string.mapsTerrainDownload));
        // The terrain fragment is taken as the first fragment of the top MapsActivity.
        MapDownloadFragment terrain = (MapDownloadFragment) ((MapsActivity) Start.top()).getSupportFragmentManager().getFragments().get(0);
        // Waits up to ten seconds for updateUi to record both of the country's tiles as
        // downloaded.
        assertTrue(Start.runUntil(() -> terrain.selectedCountry.doneCount == 2, Duration.ofSeconds(10)));
        File dir = AppConfig.getDirectory("Map/gec");
        // The tile on disk must match the served resource, read as UTF-8.
        assertEquals("GEC tile 388x087\n", new String(Files.readAllBytes(new File(dir, "388x087.gec").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "389x087.gec").isFile());
        assertEquals(DownloadQueue.DOWNLOADED, terrain.downloadedTiles.getStatus(new TileKey(389, 87)));
        assertTrue(terrain.selectedCountry.selected);
        // The other country's tile must not be fetched, so only the chosen region's tiles were
        // queued.
        assertFalse(new File(dir, "385x084.gec").exists());
    }

    @Test
    public void terrainRegionListFailingAfterTheTabIsLeftIsNoCrash() throws Exception {
        // a tile server that takes the connection and holds it, answering nothing
        try (ServerSocket held = new ServerSocket(0)) {
            // A copy-on-write list, because the accept thread adds to it while the test thread
            // reads it.
            List<Socket> connections = new CopyOnWriteArrayList<>();
            // accept loops until the socket is closed, and the thread then ends through the caught
            // exception.
            new Thread(() -> {
                try {
                    while (true) connections.add(held.accept());
                } catch (IOException e) {
                    // closed at the end
                }
            }, "HeldTileServer").start();
            AppConfig.terrainTileUrlSetting.setValue("http://localhost:" + held.getLocalPort() + "/gec/");
            Start.taps(app.getString(R.string.menu_preferences), "Maps", "Terrain");
            // Waits until the list request has reached the held socket, so the load is in flight.
            assertTrue(Start.runUntil(() -> !connections.isEmpty(), Duration.ofSeconds(5)));
            // the page is left while the list loads, then the load fails: its message has no page to go to
            Start.taps("#back");
            // The maps screen must be gone before the load fails.
            assertFalse(Start.top() instanceof MapsActivity);
            // the server goes away (a GET is tried once more on a new connection)
            held.close();
            // Closing every accepted connection makes the pending read fail, so loadRegions
            // reaches its catch after the fragment is destroyed; the test passes if the second of
            // running throws nothing.
            for (Socket connection : connections) connection.close();
            Start.run(Duration.ofSeconds(1));
        }
    }

    /** Settings, Maps, OpenStreet, Choose maps; then the map link of the download page, as the browser hands it to Android. */
    private DownloadMapActivity mapDownloaded() throws Exception {
        Start.taps(app.getString(R.string.menu_preferences), "Maps", "OpenStreet", app.getString(R.string.mapsOpenStreetChooseMaps));
        DownloadMapActivity activity = (DownloadMapActivity) Start.top();
        // Fetches the download page and pulls out the first custom-scheme map link in an href.
        String page = new String(new URL(url + "en/downloads/europe").openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(mf-v4-map://[^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes a browsable VIEW of that link to DownloadMapActivity.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(DownloadMapActivity.class.getName(), handler.activityInfo.name);
        // Delivers the link to the top activity as a new intent, pausing and resuming it around
        // the delivery.
        Start.stack.peekLast().pause().newIntent(view).resume();
        Start.run(Duration.ofMillis(300));
        // Confirms the download in the dialog that the link opens.
        Start.taps(app.getString(R.string.dlgYes));
        File map = new File(MapDownloadMgr.getExtractDirectory(), "Slovenia.map");
        // Done once the downloads list has one entry and the unpacked map file exists.
        assertTrue(Start.runUntil(() -> activity.getDownloadsAdapter().getCount() == 1 && map.isFile(), Duration.ofSeconds(10)));
        return activity;
    }

    @Test
    public void mapArchiveDownloadedIsUnpackedListedAndDeleted() throws Exception {
        DownloadMapActivity activity = mapDownloaded();
        File map = activity.getDownloadsAdapter().getItem(0).file;
        assertEquals("Slovenia.map", map.getName());
        // The unpacked file is checked by the text at its start.
        assertTrue(new String(Files.readAllBytes(map.toPath()), StandardCharsets.UTF_8).startsWith("mapsforge binary OSM"));
        assertTrue(activity.getDownloadsAdapter().getItem(0).selected);
        // The new map becomes the only configured map path.
        assertArrayEquals(new String[]{map.getPath()}, (String[]) AppConfig.mapDirectories.getValue());
        // the archive is gone with its download once unpacked
        assertTrue(Start.runUntil(() -> activity.getDownloadManager().query(new android.app.DownloadManager.Query()).getCount() == 0, Duration.ofSeconds(5)));

        // Delete, then confirm; the entry and its file must both go.
        Start.taps(app.getString(R.string.dlgDelete), app.getString(R.string.dlgYes));
        assertTrue(Start.runUntil(() -> activity.getDownloadsAdapter().getCount() == 0, Duration.ofSeconds(5)));
        assertFalse(map.exists());
    }

    @Test
    public void mapFileAndThemeChosenAreReadByTheMapWidget() throws Exception {
        File map = mapDownloaded().getDownloadsAdapter().getItem(0).file;
        Start.taps("#back");
        // the theme spinner's drop-down is a popup window that the start's taps do not reach: the item chosen as the spinner hands it on
        android.widget.Spinner themes = Start.top().findViewById(R.id.chooseVtmTheme);
        // Selects by label; after the run below, the spinner's listener hands the choice on to the
        // stored setting.
        for (int i = 0; i < themes.getCount(); i++) if (themes.getItemAtPosition(i).toString().equals("Osmagray")) themes.setSelection(i);
        Start.run(Duration.ofMillis(300));
        assertEquals("OSMAGRAY", AppConfig.vtmTheme.getValue());
        // A new widget reads the stored theme and the configured map files.
        WVTM widget = new WVTM(Start.top());
        assertEquals("OSMAGRAY", widget.mapTheme().name);
        assertEquals(java.util.List.of(map.getPath()), widget.mapFiles());
    }
}
