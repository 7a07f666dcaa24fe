/*
 * Stand-in for the two map servers of the maps settings (see README), which cannot be had: the terrain
 * tile server of the Terrain tab (config.maps.MapDownloadFragment, app.terrain.TileActionListener), at
 * the app's setting Server.TerrainTileUrl, and the vector map download site (OpenAndroMaps) whose pages
 * ui.DownloadMapActivity links to and whose map links it downloads, at the app's setting
 * Server.MapDownloadUrl. Its operator keeps a folder:
 * - terrain/REGION/.../NAME/XXXxYYY.gec: the terrain tiles of a region (column XXX from 180 W, row YYY
 *   from 90 N, half a degree each); the folders are the region tree, a folder of tiles is a region;
 * - maps/.../NAME.map: the vector maps (mapsforge).
 * GET /gec/regions.json answers the region tree as the app parses it (config.maps.TerrainTilesGroup):
 * an object of the regions by name, a region of tiles as [minX, minY, maxX, maxY, the Base64 bitmap of
 * its cells (row by row from minX, minY, lowest bit first), zoom (0: the app keeps it unread)].
 * GET /gec/XxY answers the tile of that column and row. GET /downloads, /en/downloads and their
 * subpages (/en/downloads/europe...) answer the download page: a list of the maps, each with its map
 * link mf-v4-map://HOST/maps/.../NAME.zip, the link the page's "Android" button hands to the app, which
 * downloads it over http. GET /maps/.../NAME.zip answers a zip archive holding NAME.map, made from the
 * folder's file. The folder is read at each request.
 * Run: java stubs/server/maps/MapServer.java FOLDER PORT, and set the app's settings
 * Server.TerrainTileUrl to http://localhost:PORT/gec/ and Server.MapDownloadUrl to http://localhost:PORT/.
 */
package maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MapServer {
    private static final Pattern TILE = Pattern.compile("(\\d{3})x(\\d{3})\\.gec");
    private final Path folder;
    private HttpServer server;
    /** The answers given, as "status path", for a look by its operator (and the tests). */
    public final List<String> answered = new ArrayList<>();

    public MapServer(Path folder) {
        this.folder = folder;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gec/", this::terrain);
        server.createContext("/downloads", this::page);
        server.createContext("/en/downloads", this::page);
        server.createContext("/maps/", this::archive);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new MapServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("map server: " + args[0] + " on port " + port);
    }

    private void terrain(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/gec/".length());
        File root = folder.resolve("terrain").toFile();
        if (name.equals("regions.json")) {
            answer(exchange, 200, "application/json", regions(root).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
        File tile = m.matches() ? find(root, String.format("%03dx%03d.gec", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)))) : null;
        if (tile == null) answer(exchange, 404, "text/plain", "no such tile\n".getBytes(StandardCharsets.UTF_8));
        else answer(exchange, 200, "application/octet-stream", Files.readAllBytes(tile.toPath()));
    }

    /** The region tree under dir: a folder of tiles is a region, other folders group regions. */
    private static String regions(File dir) {
        List<int[]> tiles = new ArrayList<>();
        StringBuilder children = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) Arrays.sort(files);
        for (File f : files == null ? new File[0] : files) {
            Matcher m = TILE.matcher(f.getName());
            if (f.isDirectory()) {
                children.append(children.length() == 0 ? "" : ",").append(quote(f.getName())).append(':').append(regions(f));
            } else if (m.matches()) {
                tiles.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
            }
        }
        if (tiles.isEmpty()) return "{" + children + "}";
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
        for (int[] t : tiles) {
            minX = Math.min(minX, t[0]);
            minY = Math.min(minY, t[1]);
            maxX = Math.max(maxX, t[0]);
            maxY = Math.max(maxY, t[1]);
        }
        int width = maxX - minX + 1;
        byte[] bitmap = new byte[(width * (maxY - minY + 1) + 7) / 8];
        for (int[] t : tiles) {
            int i = (t[1] - minY) * width + t[0] - minX;
            bitmap[i / 8] |= (byte) (1 << (i % 8));
        }
        return "[" + minX + "," + minY + "," + maxX + "," + maxY + ",\"" + Base64.getEncoder().encodeToString(bitmap) + "\",0]";
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                File found = find(f, name);
                if (found != null) return found;
            } else if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** The download page: each map of the folder with its map link. */
    private void page(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        Path maps = folder.resolve("maps");
        StringBuilder html = new StringBuilder("<html><body><h1>Maps</h1><table>\n");
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(maps)) {
            try (java.util.stream.Stream<Path> walk = Files.walk(maps)) {
                walk.filter(p -> p.toString().endsWith(".map")).sorted().forEach(files::add);
            }
        }
        for (Path p : files) {
            String rel = maps.relativize(p).toString().replace(File.separatorChar, '/');
            String zip = rel.substring(0, rel.length() - 4) + ".zip";
            html.append("<tr><td>").append(rel.substring(0, rel.length() - 4)).append("</td><td>")
                    .append(Files.size(p)).append(" bytes</td><td><a href=\"mf-v4-map://").append(host).append("/maps/")
                    .append(zip).append("\">Android</a></td></tr>\n");
        }
        html.append("</table></body></html>\n");
        answer(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A map's zip archive, holding its .map file. */
    private void archive(HttpExchange exchange) throws IOException {
        String rel = exchange.getRequestURI().getPath().substring("/maps/".length());
        Path maps = folder.resolve("maps").normalize();
        Path map = rel.endsWith(".zip") ? maps.resolve(rel.substring(0, rel.length() - 4) + ".map").normalize() : null;
        if (map == null || !map.startsWith(maps) || !Files.isRegularFile(map)) {
            answer(exchange, 404, "text/plain", "no such map\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(map.getFileName().toString()));
            Files.copy(map, zip);
            zip.closeEntry();
        }
        answer(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        synchronized (answered) {
            answered.add(status + " " + exchange.getRequestURI().getPath());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
