/*
 * Stand-in for the weather server that QnhManager asks for the QNH (see README), which cannot be
 * had. It answers GET /weather/{qnh_metar|qnh_place}/{lat}/{lon} with the report of the station of
 * that kind nearest to the position, read from a station file that its operator keeps: one station
 * a line, "kind;name;lat;lon;QNH in hPa;ISO time", kind "metar" (an airfield's report) or "place"
 * (a point of a weather model). The file is read at each request, so its reports can change.
 * Run: java stubs/server/weather/WeatherServer.java STATIONS PORT, and set the app's setting
 * Server.WeatherApiUrl to http://localhost:PORT/.
 */
package weather;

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
import java.util.Locale;

public final class WeatherServer {
    private final Path stations;
    private HttpServer server;

    public WeatherServer(Path stations) {
        this.stations = stations;
    }

    /** Listens on this machine's loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather/", this::answer);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // "", "weather", type, lat, lon
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int status = 404;
        String body = "{}";
        try {
            String kind = parts.length != 5 ? null
                    : parts[2].equals("qnh_metar") ? "metar" : parts[2].equals("qnh_place") ? "place" : null;
            if (kind != null && exchange.getRequestMethod().equals("GET")) {
                double lat = Double.parseDouble(parts[3]), lon = Double.parseDouble(parts[4]);
                String[] nearest = null;
                double nearestDistance = Double.MAX_VALUE;
                for (String line : Files.readAllLines(stations, StandardCharsets.UTF_8)) {
                    String[] station = line.split(";");
                    if (station.length < 6 || !station[0].trim().equals(kind)) continue;
                    double distance = distance(lat, lon, Double.parseDouble(station[2].trim()), Double.parseDouble(station[3].trim()));
                    if (distance < nearestDistance) {
                        nearest = station;
                        nearestDistance = distance;
                    }
                }
                if (nearest != null) {
                    status = 200;
                    body = String.format(Locale.ROOT, "{\"name\":\"%s\",\"timestamp\":\"%s\",\"lat\":%s,\"lon\":%s,\"pressure\":%s}",
                            nearest[1].trim().replace("\\", "\\\\").replace("\"", "\\\""), nearest[5].trim(),
                            nearest[2].trim(), nearest[3].trim(), nearest[4].trim());
                }
            }
        } catch (NumberFormatException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    public static void main(String[] args) throws IOException {
        int port = new WeatherServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("weather stand-in on http://localhost:" + port + "/");
    }
}
