/*
 * Stand-in for the account servers (see README), which cannot be had: the login and sync server of
 * the pilots' accounts, the payments sync, the licence checks and the advert server. Its operator
 * keeps a folder with
 *   pilots.txt   a line a pilot: username;password;full name;FLARM radio id (as the live server's)
 *   adverts.txt  a line an advert: id;name;weight;category;link;first day;last day (days yyyy-mm-dd
 *                or empty), with the advert's image in ID.png beside it when it has one.
 * POST /oauth/token_noauth (rest.UserAccount) gives a pilot a token for a good password (403 else).
 * GET /sync and POST /proEnable2 (the Pro status, SyncApi) answer 401 to an unknown token and always
 * refuse (403) a known one: this stand-in grants no Pro. POST /sync/payments (DBPayments) keeps the
 * payments sent with the account that they name. GET /check and /add (the device check
 * and the bootstrap signer) always refuse (403): it signs nothing. GET /advert lists the adverts of
 * adverts.txt (dated by the file), GET /advert/ID gives one. What it does is printed and kept in
 * `answered`; the files are read at each request.
 * Run: java stubs/server/accounts/AccountServer.java FOLDER PORT, and set the app's settings
 * Server.LoginApiUrl to http://localhost:PORT/oauth/, Server.SyncApiUrl, Server.BootstrapSignerUrl
 * to http://localhost:PORT/ and Server.PaymentsApiUrl to http://localhost:PORT/sync/.
 */
package accounts;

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
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AccountServer {
    private final Path folder;
    private HttpServer server;
    public final List<String> answered = Collections.synchronizedList(new ArrayList<>());
    /** the tokens given, with their pilot */
    private final Map<String, String> tokens = Collections.synchronizedMap(new LinkedHashMap<>());
    /** the payments synced, by account */
    public final Map<String, List<String>> payments = Collections.synchronizedMap(new LinkedHashMap<>());

    public AccountServer(Path folder) {
        this.folder = folder;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void log(String s) {
        answered.add(s);
        System.out.println("account server: " + s);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String user = tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
        int code = 200;
        String json;
        if (method.equals("POST") && path.equals("/oauth/token_noauth")) {
            Map<String, String> form = form(body);
            String[] pilot = pilot(form.get("username"));
            if (pilot == null || !pilot[1].equals(form.get("password"))) {
                log("login refused: " + form.get("username"));
                code = 403;
                json = "{\"error\":\"invalid_grant\"}";
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, pilot[0]);
                log("login: " + pilot[0]);
                json = String.format("{\"access_token\":\"%s\",\"uid\":\"%s\"}", token, pilot[4]);
            }
        } else if (path.equals("/sync") || path.equals("/proEnable2")) {
            code = user == null ? 401 : 403;
            log(user == null ? "token refused: " + path : "pro status refused: " + user);
            json = "{\"error\":\"refused\"}";
        } else if (method.equals("POST") && path.equals("/sync/payments")) {
            String account = body.replaceAll("(?s).*\"sollerel\":\"([^\"]*)\".*", "$1");
            payments.computeIfAbsent(account, k -> new ArrayList<>()).add(body);
            log("payments of " + account + " kept: " + body);
            json = "{\"success\":true}";
        } else if (path.equals("/check") || path.equals("/add")) {
            code = 403;
            log("device refused: " + exchange.getRequestURI().getQuery());
            json = "{\"error\":\"refused\"}";
        } else if (method.equals("GET") && path.startsWith("/advert")) {
            Path file = folder.resolve("adverts.txt");
            String changed = Instant.ofEpochMilli(Files.getLastModifiedTime(file).toMillis()).truncatedTo(ChronoUnit.SECONDS).toString();
            StringBuilder list = new StringBuilder();
            json = null;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] a = line.split(";", -1);
                if (a.length < 7 || line.startsWith("#")) continue;
                list.append(list.length() == 0 ? "" : ",").append(String.format("{\"id\":%s,\"lastChange\":\"%s\"}", a[0].trim(), changed));
                if (path.equals("/advert/" + a[0].trim())) {
                    Path image = folder.resolve(a[0].trim() + ".png");
                    json = String.format("{\"id\":%s,\"name\":\"%s\",\"altText\":\"%2$s\",\"weight\":%s,\"category\":\"%s\",\"uri\":\"%s\",%s%s%s\"lastChange\":\"%s\"}",
                            a[0].trim(), a[1], a[2].trim(), a[3], a[4],
                            a[5].isEmpty() ? "" : "\"start\":\"" + a[5] + "T00:00:00Z\",",
                            a[6].isEmpty() ? "" : "\"end\":\"" + a[6] + "T23:59:59Z\",",
                            Files.exists(image) ? "\"mime\":\"image/png\",\"image\":\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(image)) + "\"," : "",
                            changed);
                }
            }
            if (path.equals("/advert")) json = "[" + list + "]";
            if (json == null) code = 404;
            log(path.equals("/advert") ? "adverts listed" : "advert " + path.substring(path.lastIndexOf('/') + 1) + (json == null ? " not found" : " sent"));
        } else {
            code = 404;
            json = "{\"error\":\"not found\"}";
        }
        byte[] bytes = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The pilot of that name: username, password, full name, FLARM id and its number as the uid; null if unknown. */
    private String[] pilot(String username) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(folder.resolve("pilots.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split(";", -1);
            if (f.length < 4 || line.startsWith("#")) continue;
            n++;
            if (f[0].equals(username)) return new String[]{f[0], f[1], f[2], f[3], String.valueOf(n)};
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void main(String[] args) throws IOException {
        int port = new AccountServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("account server on http://localhost:" + port + "/");
    }
}
