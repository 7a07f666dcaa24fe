/*
 * Stand-in for the server of the glider list that the glider settings download (rest.apis.GliderLoader,
 * see README), which cannot be had. It answers GET /data.tracker.example/sync/gliders.json with the
 * gliders of a list file that its operator keeps: one glider a line, "producer;model;category;year"
 * (category as the app's glider categories: A, B, C, D, CCC, ...). The answer carries the file's
 * time as Last-Modified; a request whose If-Modified-Since is not older gets 304 Not Modified.
 * The file is read at each request.
 * Run: java stubs/server/gliders/GliderServer.java LIST PORT, and set the app's setting
 * Server.GliderListUrl to http://localhost:PORT/.
 */
package gliders;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GliderServer {
    private final Path list;
    private HttpServer server;

    public GliderServer(Path list) {
        this.list = list;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data.tracker.example/sync/gliders.json", this::answer);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Instant modified = Files.getLastModifiedTime(list).toInstant().truncatedTo(ChronoUnit.SECONDS);
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        exchange.getResponseHeaders().set("Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(modified, ZoneOffset.UTC)));
        try {
            if (since != null && !since.isEmpty()
                    && !modified.isAfter(ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant())) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        } catch (DateTimeParseException e) {
            // an unreadable date asks for the whole list
        }
        StringBuilder items = new StringBuilder();
        Map<String, Integer> producers = new LinkedHashMap<>();
        int id = 0;
        for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
            String[] glider = line.split(";");
            if (glider.length < 4) continue;
            String producer = glider[0].trim(), model = glider[1].trim();
            producers.putIfAbsent(producer, producers.size() + 1);
            items.append(items.length() == 0 ? "" : ",").append(String.format(
                    "{\"id\":%d,\"name\":\"%s\",\"fullName\":\"%s\",\"year\":%s,\"producer\":{\"id\":%d,\"name\":\"%s\"},\"category\":\"%s\"}",
                    ++id, json(model), json(producer + " " + model), Integer.parseInt(glider[3].trim()),
                    producers.get(producer), json(producer), json(glider[2].trim())));
        }
        byte[] bytes = ("{\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        int port = new GliderServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("glider list server on http://localhost:" + port + "/");
    }
}
