/*
 * Stand-in for the task share server of the competition task screen (navig.TaskImportController,
 * see README), which cannot be had. POST /api/xctsk/save stores the task sent (its author from the
 * "Author" header) in a folder and answers {"taskCode": CODE}, a new code of five letters and
 * digits; GET /api/xctsk/load/CODE and the shared link GET /task/load?taskCode=CODE answer the task
 * stored under the code, with its author and the time it was stored (Last-Modified), or 404.
 * Run: java stubs/server/taskshare/TaskShareServer.java FOLDER PORT, and set the app's setting
 * Server.TaskShareUrl to http://localhost:PORT/.
 */
package taskshare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public final class TaskShareServer {
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Path folder;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public TaskShareServer(Path folder) {
        this.folder = folder;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/xctsk/save", this::save);
        server.createContext("/api/xctsk/load/", exchange -> load(exchange,
                exchange.getRequestURI().getPath().substring("/api/xctsk/load/".length())));
        server.createContext("/task/load", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            load(exchange, query != null && query.startsWith("taskCode=") ? query.substring(9) : "");
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void save(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        byte[] task;
        try (InputStream in = exchange.getRequestBody()) {
            task = in.readAllBytes();
        }
        String text = new String(task, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) {
            answer(exchange, 400, "{\"error\":\"the task is no JSON object\"}");
            return;
        }
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 5; i++) b.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
            code = b.toString();
        } while (Files.exists(folder.resolve(code + ".xctsk")));
        String author = exchange.getRequestHeaders().getFirst("Author");
        Files.write(folder.resolve(code + ".xctsk"), task);
        Files.write(folder.resolve(code + ".author"), (author == null ? "" : author).getBytes(StandardCharsets.UTF_8));
        answer(exchange, 200, "{\"taskCode\":\"" + code + "\"}");
    }

    private void load(HttpExchange exchange, String code) throws IOException {
        Path task = folder.resolve(code.toUpperCase() + ".xctsk");
        if (!code.matches("[A-Za-z0-9]+") || !Files.exists(task)) {
            answer(exchange, 404, "{\"error\":\"no task with this code\"}");
            return;
        }
        exchange.getResponseHeaders().set("Author",
                new String(Files.readAllBytes(folder.resolve(code.toUpperCase() + ".author")), StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Files.getLastModifiedTime(task).toInstant(), ZoneOffset.UTC)));
        answer(exchange, 200, new String(Files.readAllBytes(task), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new TaskShareServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("task share server on http://localhost:" + port + "/");
    }
}
