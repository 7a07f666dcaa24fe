/*
 * Stand-in for the translations server, which cannot be had: the server of the translation update
 * that ui.DownloadTranslationsUpdateActivity downloads (see README). The screen asks
 * index.php?page=downloadapk under the address of the app's setting Server.TranslationsUrl, saves
 * the answer as translations-update.apk in the app's folder and hands it to the package installer.
 * This stand-in answers that page with the newest .apk file of the folder that its operator keeps
 * (application/vnd.android.package-archive, its length and date); 404 when the folder holds none,
 * or for another page. It answers GET and POST alike (the screen's connection asks for output, which
 * Android's HttpURLConnection sends as a POST with an empty body).
 * Run: java stubs/server/translations/TranslationServer.java FOLDER PORT, and set the app's setting
 * Server.TranslationsUrl to http://localhost:PORT/.
 */
package translations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

public final class TranslationServer {
    private final Path folder;
    private HttpServer server;

    public TranslationServer(Path folder) {
        this.folder = folder;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", this::answer);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        String query = exchange.getRequestURI().getQuery();
        Optional<Path> apk = Optional.empty();
        if (query != null && Stream.of(query.split("&")).anyMatch("page=downloadapk"::equals)) {
            try (Stream<Path> files = Files.list(folder)) {
                apk = files.filter(f -> f.getFileName().toString().endsWith(".apk") && Files.isRegularFile(f))
                        .max(Comparator.comparing(f -> f.toFile().lastModified()));
            }
        }
        if (apk.isEmpty()) {
            System.out.println("translations server: nothing for " + exchange.getRequestURI());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Path file = apk.get();
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC)));
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
        System.out.println("translations server: sent " + file.getFileName() + " (" + Files.size(file) + " bytes)");
    }

    public static void main(String[] args) throws IOException {
        int port = new TranslationServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("translations server on http://localhost:" + port + "/");
    }
}
