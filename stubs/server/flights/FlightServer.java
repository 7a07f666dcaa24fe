/*
 * Stand-in for the upload gate of the flight server (see README), which cannot be had: the calls of
 * rest.apis.GateApi that tracklog.SolleRelUploadTask makes, under the app's setting Server.ServerUrl
 * (the gate answers under api/ and api.dev/). Its operator gives it a folder, where it keeps the
 * flights uploaded: flights/ID.igc.
 * GET api/gate/ticket/?key&hash gives a ticket for the IGC file of that MD5 (an error for an unknown
 * client key, or for a flight that is on the server already). POST api/gate/request/?flight&ticket
 * answers the upload form (the track file, the glider, the category, public or not); posted again
 * with the file (multipart) it checks the fields and the file (an IGC file with fixes), stores the
 * flight and answers its id and address, or the form with the controls' messages.
 * What it answers is printed and kept in `answered`.
 * Run: java stubs/server/flights/FlightServer.java FOLDER PORT, and set the app's setting
 * Server.ServerUrl to http://localhost:PORT/.
 */
package flights;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FlightServer {
    /** the client key of the app (SolleRelUploadTask.GATE_KEY) */
    static final String CLIENT_KEY = "belraro";

    private final Path folder;
    private HttpServer server;
    public final List<String> answered = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> tickets = new LinkedHashMap<>(); // ticket -> MD5
    private int port;

    public FlightServer(Path folder) {
        this.folder = folder;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        server.stop(0);
    }

    private void log(String s) {
        answered.add(s);
        System.out.println("flight server: " + s);
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api(\\.dev)?/", "/");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals("/gate/ticket/")) {
            String hash = q.getOrDefault("hash", "");
            if (!CLIENT_KEY.equals(q.get("key"))) {
                answer(exchange, "{\"error\":{\"message\":\"Unknown client\",\"code\":1}}", "ticket refused: client " + q.get("key"));
            } else if (stored(hash) != null) {
                answer(exchange, "{\"error\":{\"message\":\"This flight is on the server already: flight " + stored(hash) + "\",\"code\":2}}",
                        "ticket refused: flight " + stored(hash) + " has that file");
            } else {
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, hash);
                answer(exchange, "{\"ticket\":\"" + ticket + "\"}", "ticket for " + hash);
            }
            return;
        }
        if (!path.equals("/gate/request/") || !q.containsKey("flight")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String hash = tickets.get(q.get("ticket"));
        if (hash == null) {
            answer(exchange, "{\"success\":false,\"error\":{\"message\":\"Invalid ticket\",\"code\":3}}", "request refused: invalid ticket");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] track = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            track = multipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
        } else {
            fields.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, String> errors = new LinkedHashMap<>();
        if (track != null) {
            String text = new String(track, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("A") || !text.contains("\nB")) errors.put("flight", "The file is no IGC track with fixes");
            else if (!md5(track).equals(hash)) errors.put("flight", "The file is not the one of the ticket");
            if (fields.getOrDefault("glider", "").isBlank()) errors.put("glider", "Enter the glider");
        }
        if (track == null || !errors.isEmpty()) {
            answer(exchange, "{\"success\":true,\"authTicket\":\"" + q.get("ticket") + "\",\"form\":{\"isValid\":false,\"id\":\"flight\",\"controls\":"
                    + controls(fields, errors) + "}}", track == null ? "upload form" : "upload refused: " + errors.values());
            return;
        }
        Files.createDirectories(folder.resolve("flights"));
        int id = count() + 1;
        Files.write(folder.resolve("flights").resolve(id + ".igc"), track);
        tickets.remove(q.get("ticket"));
        String url = "http://localhost:" + port + "/flights/" + id;
        answer(exchange, "{\"success\":true,\"form\":{\"isValid\":true,\"id\":\"flight\",\"extinfo\":{\"flightId\":" + id + ",\"flightUrl\":\"" + url + "\"}}}",
                "flight " + id + " stored: glider " + fields.get("glider") + ", " + fields.get("category") + (fields.getOrDefault("comment", "").isEmpty() ? "" : ", " + fields.get("comment")));
    }

    private String controls(Map<String, String> fields, Map<String, String> errors) {
        String glider = fields.getOrDefault("glider", "");
        return "{\"flight\":{\"ident\":\"flight\",\"name\":\"flight\",\"type\":\"TYPE_FILE\",\"isRequired\":true" + message(errors.get("flight")) + "},"
                + "\"glider\":{\"ident\":\"glider\",\"name\":\"glider\",\"type\":\"TYPE_TEXT\",\"label\":\"Glider\",\"isRequired\":true,\"value\":\""
                + glider.replace("\"", "") + "\"" + message(errors.get("glider")) + "},"
                + "\"category\":{\"ident\":\"category\",\"name\":\"category\",\"type\":\"TYPE_CHOOSE_ONE\",\"label\":\"Category\",\"value\":\"open\",\"options\":["
                + "{\"value\":\"open\",\"text\":\"Open\",\"selected\":true},{\"value\":\"sport\",\"text\":\"Sport\"},{\"value\":\"tandem\",\"text\":\"Tandem\"}]},"
                + "\"isPublic\":{\"ident\":\"isPublic\",\"name\":\"isPublic\",\"type\":\"TYPE_LOGICAL\",\"label\":\"Public\",\"value\":\"Y\",\"checked\":true}}";
    }

    private static String message(String text) {
        return text == null ? "" : ",\"isValid\":false,\"messages\":[{\"label\":\"" + text + "\",\"type\":\"ERROR\"}]";
    }

    /** The flight stored with that file's MD5, or null. */
    private String stored(String hash) throws IOException {
        for (int id = 1; id <= count(); id++) {
            if (md5(Files.readAllBytes(folder.resolve("flights").resolve(id + ".igc"))).equals(hash)) return String.valueOf(id);
        }
        return null;
    }

    private int count() throws IOException {
        Path flights = folder.resolve("flights");
        if (!Files.isDirectory(flights)) return 0;
        try (var list = Files.list(flights)) {
            return (int) list.count();
        }
    }

    /** The fields of a multipart body into fields; answers the file part. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> fields) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end);
            String value = part.substring(end + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(HttpExchange exchange, String json, String what) throws IOException {
        log(what);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new FlightServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("flight server on http://localhost:" + port + "/");
    }
}
