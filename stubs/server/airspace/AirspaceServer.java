/*
 * Stand-in for the airspace server of the airspace settings (see README), which cannot be had: the
 * airspace web service (airspace.webservice.AirspaceDownloader) and the obstacle service
 * (ObstacleService), at the app's settings Server.AirspaceApiUrl and Server.ServerUrl.
 * Its operator keeps a folder:
 * - airspaces/CHANID-CHANNEL NAME/OAID-FILE NAME.json: the airspaces of a file of the channel, a JSON
 *   array of {"name", "class", "lower", "upper", "points": [[lon, lat], ...]};
 * - obstacles/FILEID-COUNTRYID-COUNTRY NAME-FILE NAME.json: the obstacles of a country, as the app
 *   reads them.
 * GET /api/v5/check answers that the service runs; GET /api/v5/files lists the channels' files, each
 * dated by its file; GET /api/v5/files/OAID answers the file with its channel, name and airspaces,
 * with an ETag of its content and its date (Last-Modified), or 304 when the app's If-None-Match
 * names the ETag of the content as it is. GET /oapi/v1/list lists the obstacle files, GET
 * /oapi/v1/xcgeojson/FILEID answers one. The folder is read at each request.
 * Run: java stubs/server/airspace/AirspaceServer.java FOLDER PORT, and set the app's settings
 * Server.AirspaceApiUrl and Server.ServerUrl to http://localhost:PORT/.
 */
package airspace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class AirspaceServer {
    private final Path folder;
    private HttpServer server;
    /** The answers given, as "status path", for a look by its operator (and the tests). */
    public final List<String> answered = new ArrayList<>();

    public AirspaceServer(Path folder) {
        this.folder = folder;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v5/check", exchange -> answer(exchange, 200, "{\"ok\":true}"));
        server.createContext("/api/v5/files", this::files);
        server.createContext("/oapi/v1/list", this::obstacleList);
        server.createContext("/oapi/v1/xcgeojson/", this::obstacleFile);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A file of the folder: its name without the extension split into its "-" parts. */
    private static final class Entry {
        final File file;
        final String[] parts;
        final String channel;
        final int channelId;

        Entry(File file, int parts, String channel, int channelId) {
            this.file = file;
            this.parts = file.getName().replaceFirst("\\.json$", "").split("-", parts);
            this.channel = channel;
            this.channelId = channelId;
        }
    }

    private List<Entry> airspaceFiles() {
        List<Entry> entries = new ArrayList<>();
        File[] channels = folder.resolve("airspaces").toFile().listFiles(File::isDirectory);
        if (channels == null) return entries;
        for (File channel : channels) {
            String[] c = channel.getName().split("-", 2);
            File[] files = channel.listFiles((d, n) -> n.endsWith(".json"));
            if (c.length < 2 || files == null) continue;
            for (File f : files) {
                Entry e = new Entry(f, 2, c[1], Integer.parseInt(c[0]));
                if (e.parts.length == 2) entries.add(e);
            }
        }
        return entries;
    }

    /** The file's date, to the second as HTTP dates go. */
    private static String date(File f) {
        return Instant.ofEpochSecond(f.lastModified() / 1000).toString();
    }

    private void files(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/v5/files") || path.equals("/api/v5/files/")) {
            StringBuilder list = new StringBuilder();
            for (Entry e : airspaceFiles()) {
                list.append(list.length() == 0 ? "" : ",").append(String.format(
                        "{\"name\":\"%s\",\"description\":\"%s\",\"channame\":\"%s\",\"chanid\":%d,\"oaid\":%s,\"oalast_update\":\"%s\",\"showallifinvalid\":true}",
                        json(e.parts[1]), json(e.parts[1]), json(e.channel), e.channelId, e.parts[0], date(e.file)));
            }
            answer(exchange, 200, "[" + list + "]");
            return;
        }
        String id = path.substring("/api/v5/files/".length());
        for (Entry e : airspaceFiles()) {
            if (!e.parts[0].equals(id)) continue;
            byte[] airspaces = Files.readAllBytes(e.file.toPath());
            String etag = "\"" + sha1(airspaces) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    ZonedDateTime.ofInstant(Instant.ofEpochMilli(e.file.lastModified()), ZoneOffset.UTC)));
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                answered.add("304 " + path);
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            answer(exchange, 200, String.format(
                    "{\"name\":\"%s\",\"description\":\"%s\",\"channame\":\"%s\",\"chanid\":%d,\"oaid\":%s,\"oalast_update\":\"%s\",\"showallifinvalid\":true,\"airspaces\":%s}",
                    json(e.parts[1]), json(e.parts[1]), json(e.channel), e.channelId, id, date(e.file),
                    new String(airspaces, StandardCharsets.UTF_8)));
            return;
        }
        answer(exchange, 404, "{\"error\":\"no such file\"}");
    }

    private List<Entry> obstacleFiles() {
        List<Entry> entries = new ArrayList<>();
        File[] files = folder.resolve("obstacles").toFile().listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return entries;
        for (File f : files) {
            Entry e = new Entry(f, 4, null, 0);
            if (e.parts.length == 4) entries.add(e);
        }
        return entries;
    }

    private void obstacleList(HttpExchange exchange) throws IOException {
        StringBuilder list = new StringBuilder();
        for (Entry e : obstacleFiles()) {
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"fileId\":%s,\"countryId\":%s,\"countryName\":\"%s\",\"fileName\":\"%s\",\"fileDescription\":\"%s\",\"lastModified\":\"%s\"}",
                    e.parts[0], e.parts[1], json(e.parts[2]), json(e.parts[3]), json(e.parts[3]), date(e.file)));
        }
        answer(exchange, 200, "[" + list + "]");
    }

    private void obstacleFile(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/oapi/v1/xcgeojson/".length());
        for (Entry e : obstacleFiles()) {
            if (e.parts[0].equals(id)) {
                answer(exchange, 200, new String(Files.readAllBytes(e.file.toPath()), StandardCharsets.UTF_8));
                return;
            }
        }
        answer(exchange, 404, "{\"error\":\"no such file\"}");
    }

    private void answer(HttpExchange exchange, int status, String body) throws IOException {
        answered.add(status + " " + exchange.getRequestURI().getPath());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        int port = new AirspaceServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("airspace server on http://localhost:" + port + "/");
    }
}
